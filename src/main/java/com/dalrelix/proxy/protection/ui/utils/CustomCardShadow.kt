/*
 * Paints a card background behind the content in two filled rounded rectangles. The outline color
 * fills the whole bounds, and the surface color is drawn inset over it. At the bottom the inset is
 * larger by offset, so a thicker outline-colored band shows there.
 */
package com.dalrelix.proxy.protection.ui.utils

import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun Modifier.customCardShadow(
    outlineColor: Color,        // external outline color
    surfaceColor: Color,     // internal color
    offset: Dp,                // offset for bottom shadow
    outlineWidth: Dp,          //wideness of outline
    radius: Dp = 1.dp
) = composed {
    // Uses composed because remember needs a composition. The drawing lambda is rebuilt only when
    // one of the five keyed parameters changes.
    Modifier.drawBehind(
        remember<DrawScope.() -> Unit>(offset, outlineWidth, radius, outlineColor, surfaceColor) {
            {
                // The Dp values are converted inside the draw scope, so they follow the density at
                // draw time.
                val offsetPx = offset.toPx()
                val outlineWidthPx = outlineWidth.toPx()
                // Example: size 100x50 px, outline 2 px, offset 4 px. The inner rectangle sits at
                // (2,2) and is 96x42, so it ends at y=44. That leaves a 2 px band at the sides and
                // top and a 6 px band (offset plus outline) at the bottom.
                val radiusPx = radius.toPx()

                // Внешний контур
                drawRoundRect(
                    color = outlineColor,
                    topLeft = Offset(0f, 0f),
                    size = size,
                    cornerRadius = CornerRadius(radiusPx, radiusPx),
                    style = Fill
                )

                // Внутренний прямоугольник (ближе к левому верху)
                drawRoundRect(
                    color = surfaceColor,
                    topLeft = Offset(outlineWidthPx, outlineWidthPx), // Смещение внутрь
                    size = Size(
                        size.width - 2 * outlineWidthPx,  // Уменьшение ширины
                        size.height - (offsetPx + 2 * outlineWidthPx)  // Уменьшение высоты со смещением
                    ),
                    cornerRadius = CornerRadius(
                        x = radiusPx - outlineWidthPx,
                        y = radiusPx - outlineWidthPx
                    ),
                    style = Fill
                )
            }
        }
    )
}
