/*
 * Draws a horizontal divider of two thin lines with a centred bold "or" label between them. A
 * fixed-height row lays out a left line, a fixed-width label box and a right line in that order.
 * Each line is a padded box whose background fills only the space left inside its padding.
 */
package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dalrelix.proxy.protection.R

@Composable
fun OrDivider() {
    Row(
        modifier = Modifier
            .height(25.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // Padding comes before background, so 12dp top and bottom on a 25dp box leaves a 1dp strip
        // painted in the tertiary colour. Swapping the two modifiers would paint the full 25dp
        // height. The width is 40 percent of the row.
        Box(
            modifier = Modifier
                .height(25.dp)
                .fillMaxWidth(0.4f)
                .padding(vertical = 12.dp)
                .background(
                    MaterialTheme.colorScheme.tertiary
                )
        )

        Box(
            modifier = Modifier
                .width(64.dp)
                .fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                stringResource(R.string.orSymbol),
                modifier = Modifier
                    .width(30.dp)
                    .height(20.dp),
                color = MaterialTheme.colorScheme.outline,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelLarge
            )
        }
        // This box is measured after the other two, so fillMaxWidth takes only the width that
        // remains. On a 360dp row that is 360 - 144 - 64 = 152dp.
        Box(
            modifier = Modifier
                .height(25.dp)
                .fillMaxWidth()
                .padding(vertical = 12.dp)
                .background(
                    MaterialTheme.colorScheme.tertiary
                )
        )

    }
}
