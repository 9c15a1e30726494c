/*
 * Shared colours; StrategyTheme uses green and blue as its Material palette.
 */
package strategy.game.country.ui.theme

import androidx.compose.ui.graphics.Color

val black1 = Color(0xFF1F1F1F)
val black2 = Color(0xFF2B2D30)
val black2E = Color(0xFF16171A)
val silver = Color(0xFFC0C0C0)
val blue = Color(0xFF1E6FD9)
val green = Color(0xFF2E9E4F)
