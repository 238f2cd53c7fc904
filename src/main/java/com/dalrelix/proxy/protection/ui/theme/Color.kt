/*
 * Holds the app's fixed palette as Compose colors. Every value has a 0xFF alpha byte, so all of
 * them are fully opaque.
 */
package com.dalrelix.proxy.protection.ui.theme

import androidx.compose.ui.graphics.Color

val Green100 = Color(0xFF4DE16E)
val Green70 = Color(0xFF90F294)
val Green50 = Color(0xFFA1FCA5)

val Blue100 = Color(0xFF2D58FF)
val Blue50 = Color(0xFF9AB7FF)
val Blue10 = Color(0xFFEEEDFF)

val Dark100 = Color(0xFF011A2B)
val Dark50 = Color(0xFF868B9D)
val Dark30 = Color(0xFFAEB2C2)
val Dark10 = Color(0xFFDBDDE9)

val Red100 = Color(0xFFF67475)
val Orange100 = Color(0xFFFFB320)

val White = Color(0xFFFFFFFF)
