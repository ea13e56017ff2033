/*
 * Picks a dark or light Material 3 color scheme from the night-mode bits of the current
 * configuration and applies it to the content. Only primary and secondary are set, plus background
 * and surface in the dark scheme; every other role keeps Material's defaults.
 */
package io.nekohasekai.sfa.ui

import android.content.res.Configuration
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration

private val VapenGreen = Color(0xFF2E7D32)
private val VapenGreenLight = Color(0xFF66BB6A)

// Surface and background share one value in the dark scheme.
private val DarkColors = darkColorScheme(
    primary = VapenGreenLight,
    secondary = Color(0xFF80CBC4),
    background = Color(0xFF121212),
    surface = Color(0xFF121212),
)

private val LightColors = lightColorScheme(
    primary = VapenGreen,
    secondary = Color(0xFF00796B),
)

@Composable
fun VapenTheme(content: @Composable () -> Unit) {
    // Dark colors when the night mode bits of uiMode say so.
    val colors = if ((LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
        DarkColors
    } else {
        LightColors
    }
    // Reading LocalConfiguration makes the theme recompose when the configuration changes, for
    // example on a night-mode switch.
    MaterialTheme(colorScheme = colors, content = content)
}
