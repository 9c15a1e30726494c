/*
 * Holds the mutable state of one battlefield: its dots, the arrow being dragged from a start dot,
 * reinforcements, collision effects, indicators, outcome flags, coin counts, finger-hint points
 * and exit-dialog visibility.
 */
package strategy.game.country.mvvmMain.models

import kotlin.collections.Map

data class Battlefield(
    var dots: List<Dot>,
    var startDotArrow: Dot? = null,
    var endCoordinateArrow: Coordinate? = null,
    val reinforcements: MutableSet<Dot> = mutableSetOf(),
    val collisions: MutableList<Collision> = mutableListOf(),
    val decor: Skin? = null,
    var indicator: Map<LabelDot, Float> = mapOf(),
    var finished: Boolean = false,
    var win: Boolean = false,
    var coins: Long = 0,
    var newCoins: Long = -1,
    var x3: Boolean = false,
    var animateFingerMovement: Boolean = true,
    var fingerStart: Coordinate? = null,
    var fingerEnd: Coordinate? = null,
    var visibleDlgExit: Boolean = false
) {
    /**
     * Builds a Physics for the segment a1 to a2 and returns the point its calculatePointStraight
     * gives for frame px.
     */
    fun calcPoint(a1: Coordinate, a2: Coordinate, px: Float): Coordinate {
        return Physics(a1 = a1, a2 = a2).calculatePointStraight(frame = px)
    }
}
