/*
 * Wraps content in MaterialTheme with light colours: green as primary, blue as secondary, the rest
 * left at their defaults.
 */
package strategy.game.country.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

@Composable
fun StrategyTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colors = lightColors(primary = green, secondary = blue),
        content = content
    )
}
