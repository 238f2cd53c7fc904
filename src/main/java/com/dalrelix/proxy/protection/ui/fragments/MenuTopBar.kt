/*
 * Draws the top bar of a menu screen: a 24dp tap target on the left that calls onBack, a bold
 * centred title, and a 24dp spacer on the right. The menu key picks both the title text and the
 * icon, "main" showing a close icon and every other key a back arrow.
 */
package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.R

@Composable
fun MenuTopBar(navController: NavController, menu: String, onBack: () -> Unit) {
    // Only "account" and "docs" get their own titles; any other key, "main" included, falls back
    // to the generic menuTopBar string, so a new sub-menu needs its own branch here.
    val title = when (menu) {
        "account" -> stringResource(id = R.string.menuAccount)
        "docs" -> stringResource(id = R.string.menuLegalDocs)
        else -> stringResource(id = R.string.menuTopBar)
    }
    // SpaceBetween pushes the icon box and the spacer to the two edges, and fillMaxSize means the
    // caller's bounds set the bar's height.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(start=16.dp, top=14.dp, end = 16.dp, bottom=14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Remembered so the same source is reused across recompositions; with indication = null it
        // removes the visual feedback on tap.
        val interactionSource = remember { MutableInteractionSource() }
        // clickable comes after size, so the tap area is exactly the 24dp box.
        Box(
            modifier = Modifier
                .padding(top = 4.dp)
                .size(24.dp)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onBack
                ),
            contentAlignment =  Alignment.TopStart
        ) {
            // The main menu shows a close button, sub-menus a back arrow
            if (menu == "main") {
                // A null contentDescription leaves this button unlabelled for screen readers.
                Icon(
                    painter = painterResource(id = R.drawable.close_btn),
                    contentDescription = null
                )
            } else {
                Icon(
                    painter = painterResource(id = R.drawable.back_arrow),
                    contentDescription = null
                )
            }
        }
        // The text takes 80% of the width it is offered.
        Text(
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .height(28.dp),
            text = title,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge
        )
        // Matches the 24dp icon box so both ends have equal width and the title stays centred.
        Spacer(modifier = Modifier.size(24.dp))
    }
}
