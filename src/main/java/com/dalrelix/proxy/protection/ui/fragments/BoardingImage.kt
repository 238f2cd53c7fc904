/*
 * Shows the illustration for one onboarding page inside a full-width row whose height the caller
 * sets. The picture is centred horizontally in the row and anchored to the top. Each picture is
 * scaled to fill the width, so when the scaled picture is taller than the given height, its lower
 * part falls outside the row.
 */
package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import com.dalrelix.proxy.protection.R

@Composable
fun BoardingImage(position: Int, height: Dp) {
    Row(
        modifier = Modifier
            .height(height)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // Positions 1 and 2 pick the second and third illustrations. Every other value, including
        // 0, negatives and numbers above 2, shows the first one.
        when (position) {
            // An empty contentDescription gives the image no spoken label.
            1 -> Image(
                painter = painterResource(id = R.drawable.illustration2),
                contentDescription = "",
                alignment = Alignment.TopStart,
                contentScale = ContentScale.FillWidth
            )

            2 -> Image(
                painter = painterResource(id = R.drawable.illustration3),
                contentDescription = "",
                alignment = Alignment.TopStart,
                contentScale = ContentScale.FillWidth
            )

            else -> Image(
                painter = painterResource(id = R.drawable.illustration1),
                contentDescription = "",
                alignment = Alignment.TopStart,
                contentScale = ContentScale.FillWidth
            )
        }
    }
}
