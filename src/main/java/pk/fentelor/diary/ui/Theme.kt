/*
 * Defines the app's fixed color palette and a Material 3 light color scheme built from it.
 * DiaryTheme wraps content in MaterialTheme, so descendants read these colors through
 * MaterialTheme.colorScheme.
 */
package pk.fentelor.diary.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val Green = Color(0xFF0F5C2E)
val DarkGreen = Color(0xFF0A4222)
val Gold = Color(0xFFD4AF37)
val GoldDark = Color(0xFFAA820A)
val Cream = Color(0xFFFAF8F5)
val Sand = Color(0xFFF0EAD6)
val Danger = Color(0xFFB4433A)
val LightGray = Color(0xFF6B7280)
val Muted = Color(0xFF64748B)
val wash = Color(0xFFEAF3EC)
val BoxBorder = Color(0x380B6623)

@Composable
fun DiaryTheme(content: @Composable () -> Unit) {
    // Only a light scheme is built, so system dark mode doesn't change the colors. surfaceTint and
    // the surfaceContainer roles are set to white or Sand so elevated and container surfaces keep
    // these plain colors instead of the default tinted tones.
    val colorScheme = lightColorScheme(
        primary = Green,
        onPrimary = Color.White,
        primaryContainer = Sand,
        onPrimaryContainer = Green,
        secondary = Gold,
        onSecondary = Color(0xFF3B2012),
        secondaryContainer = Sand,
        onSecondaryContainer = Green,
        background = Cream,
        surface = Color.White,
        surfaceVariant = Sand,
        surfaceTint = Color.White,
        error = Danger,
        outline = Color(0xFF9DB5A4),
        // containers
        surfaceContainer = Color.White,
        surfaceContainerHigh = Color.White,
        surfaceContainerHighest = Sand,
        surfaceContainerLow = Color.White,
        surfaceContainerLowest = Color.White
    )
    MaterialTheme(colorScheme = colorScheme, content = content)
}
