/*
 * Builds the header row for one onboarding page: a back button on the left when the page is not
 * the first, and a tappable text label pinned to the right edge. A back tap goes to the caller's
 * onBack if one is given and otherwise pops the NavController back stack. The label reports taps
 * through onReference and shows no press feedback. It shares one remembered interaction source
 * across recompositions.
 */
package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.navigation.NavRoutes

/**
 * Top bar for one onboarding page. Position 0 shows no back arrow; the label at the end always
 * calls onReference when tapped.
 */
@Composable
fun AppTopBar(position: Int, navController: NavController,  onReference: () -> Unit, onBack: (() -> Unit)? = null) {
    // Remembered so the same source survives recomposition; it is passed to clickable with a null
    // indication, so tapping the label draws no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        if (position != 0) {
            IconButton(
                onClick = {
                    // Back does nothing while the main screen is on top
                    if (NavRoutes.MainScreen.route != navController.currentBackStackEntry?.destination?.route) {
                        // A supplied onBack replaces navigation entirely: popBackStack is not
                        // called in that case, so the callback must navigate itself if needed.
                        if (onBack != null) {
                            onBack.invoke()
                        } else {
                            navController.popBackStack()
                        }
                    }
                },
                modifier = Modifier.size(24.dp)
            ) {
                Icon(
                    painter = painterResource(R.drawable.back_arrow),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
            }
        }
        // Filling the remaining width with End arrangement keeps the label at the right edge
        // whether or not the back button takes space before it.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The label is a fixed 80 by 24 dp box, and that box is the whole tap target for
            // onReference.
            Text(
                text = stringResource(id = R.string.OnboardingTopBar),
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Right,
                modifier = Modifier
                    .width(80.dp)
                    .height(24.dp)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onReference
                    )
            )
        }
    }
}
