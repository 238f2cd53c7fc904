/*
 * Fills a rounded card with the outline colour, then paints the surface colour over it in a
 * smaller inset rectangle. The outline shows as a wider strip on the start edge and a thin border
 * on the other three sides. The drawing lambda is remembered against all five parameters, so it is
 * rebuilt only when one of them changes.
 */
package com.dalrelix.proxy.protection.ui.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Default radius 1.dp with a 1.dp outline gives inner corners of radius 0.
 */
@Composable
fun Modifier.cardOutline(
    outlineColor: Color,
    surfaceColor: Color,
    startOffset: Dp,
    outlineWidth: Dp,
    radius: Dp = 1.dp,
): Modifier = drawBehind(
    remember<DrawScope.() -> Unit>(startOffset, outlineWidth, radius, outlineColor, surfaceColor) {
        {
            // The Dp values are converted to pixels inside the draw scope, so they follow the
            // current density.
            val startOffsetPx = startOffset.toPx()
            val outlineStrokePx = outlineWidth.toPx()
            val radiusPx = radius.toPx()

            // The outline colour covers the full bounds first, and the second rectangle is painted
            // over it.
            drawRoundRect(
                color = outlineColor,
                topLeft = Offset.Zero,
                size = size,
                cornerRadius = CornerRadius(radiusPx, radiusPx),
                style = Fill,
            )

            // The inner corner shrinks by the stroke width so that the border keeps an even
            // thickness around each curve.
            val innerCornerRadiusPx = radiusPx - outlineStrokePx

            // Example: a 100×40 px card with startOffset 4 and stroke 1 gives an inner rect at
            // (4,1) sized 95×38, leaving 4 px on the left and 1 px on the other sides.
            drawRoundRect(
                color = surfaceColor,
                topLeft = Offset(startOffsetPx, outlineStrokePx),
                size = Size(
                    size.width - startOffsetPx - outlineStrokePx,
                    size.height - outlineStrokePx * 2
                ),
                cornerRadius = CornerRadius(innerCornerRadiusPx, innerCornerRadiusPx),
                style = Fill,
            )
        }
    }
)
