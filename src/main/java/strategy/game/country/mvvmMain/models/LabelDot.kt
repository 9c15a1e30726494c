package strategy.game.country.mvvmMain.models

import androidx.compose.ui.graphics.Color

/**
 * The side a dot and its soldiers belong to: the player, the neutral WILD dots and the bot's sides.
 * color paints the dot, its soldiers and its share in the indicator; colorSkin tints its country.
 */
enum class LabelDot(val color: Color, val colorSkin: Color) {
    MY(Color(0xFF3D7BE0), Color(0xFF8DB5F5)),
    WILD(Color(0xFFBDBDBD), Color(0xFFE0E0E0)),
    RED(Color(0xFFE0433D), Color(0xFFF5938F)),
    ORANGE(Color(0xFFF29B1D), Color(0xFFF8CB85))
}

/**
 * The tint alpha of a country from its dot's fill fraction (countSoldier / maxCount).
 */
fun calcAlp(fill: Float): Float = fill.coerceIn(0f, 1f)
