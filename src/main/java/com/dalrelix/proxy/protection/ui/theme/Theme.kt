/*
 * Wraps content in a Material 3 theme and sets the system bar colors. FirstVPNTheme picks one of
 * two private color schemes from darkTheme, which defaults to the system dark-mode setting. After
 * each composition it makes the status bar transparent and the navigation bar white, with dark
 * icons on both. The content then renders inside MaterialTheme with the chosen scheme.
 */
package com.dalrelix.proxy.protection.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import com.google.accompanist.systemuicontroller.rememberSystemUiController

/**
 * Maps every Material role to the palette in Color.kt. The light scheme below passes the same
 * values, so both darkTheme choices give the same colors. The scrim is Dark100 at 35% alpha.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Blue100,
    onPrimary = White,
    primaryContainer = Blue50,
    onPrimaryContainer = Dark100,
    inversePrimary = White,
    secondary = Green100,
    onSecondary = Dark100,
    secondaryContainer = Green50,
    onSecondaryContainer = Dark100,
    tertiary = Dark10,
    onTertiary = Dark100,
    tertiaryContainer = Dark10,
    onTertiaryContainer = Dark100,

    background = White,
    onBackground = Dark100,
    onSurface = Dark100,
    surface = White,
    onSurfaceVariant = Dark100,
    surfaceVariant = White,
    surfaceTint = White,

    inverseSurface = Dark100,
    inverseOnSurface = White,
    error = Red100,
    onError = Dark100,
    errorContainer = White,
    onErrorContainer = Red100,
    outline = Dark30,
    outlineVariant = Dark50,
    scrim = Dark100.copy(alpha = 0.35f)
)
private val LightColorScheme = lightColorScheme(
    primary = Blue100,
    onPrimary = White,
    primaryContainer = Blue50,
    onPrimaryContainer = Dark100,
    inversePrimary = White,
    secondary = Green100,
    onSecondary = Dark100,
    secondaryContainer = Green50,
    onSecondaryContainer = Dark100,
    tertiary = Dark10,
    onTertiary = Dark100,
    tertiaryContainer = Dark10,
    onTertiaryContainer = Dark100,

    background = White,
    onBackground = Dark100,
    onSurface = Dark100,
    surface = White,
    onSurfaceVariant = Dark100,
    surfaceVariant = White,
    surfaceTint = White,

    inverseSurface = Dark100,
    inverseOnSurface = White,
    error = Red100,
    onError = Dark100,
    errorContainer = White,
    onErrorContainer = Red100,
    outline = Dark30,
    outlineVariant = Dark50,
    scrim = Dark100.copy(alpha = 0.35f)
)

@Composable
fun FirstVPNTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colorScheme = when (darkTheme) {
        true -> DarkColorScheme
        false -> LightColorScheme
    }
    // The controller is remembered, so the SideEffect below uses the same instance across
    // recompositions.
    val systemUiController = rememberSystemUiController()
    // SideEffect runs after every successful composition, so the bar colors are set again on each
    // recomposition and never from a composition that was thrown away.
    SideEffect {
        systemUiController.setStatusBarColor(
            color = Color.Transparent,
            darkIcons = true,
        )

        // Setting navigationBarContrastEnforced to false asks the system not to lay its own
        // contrast scrim over the white bar.
        systemUiController.setNavigationBarColor(
            color = Color.White,
            darkIcons = true,
            navigationBarContrastEnforced = false,
        )
    }
    // The typography argument reads whatever MaterialTheme already provides, either from an
    // enclosing theme or from the Material defaults.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = MaterialTheme.typography,
        content = content
    )
}
