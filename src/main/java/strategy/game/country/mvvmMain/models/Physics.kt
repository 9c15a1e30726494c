package strategy.game.country.mvvmMain.models

import kotlin.math.hypot

/**
 * Straight-line motion from a1 to a2.
 */
class Physics(private val a1: Coordinate, private val a2: Coordinate) {

    // The point on the line from a1 to a2 that lies frame px short of a2.
    fun calculatePointStraight(frame: Float): Coordinate {
        val length = distance(a1, a2)
        if (length == 0f) return Coordinate(a2.x, a2.y)
        val part = (length - frame) / length
        return Coordinate(a1.x + (a2.x - a1.x) * part, a1.y + (a2.y - a1.y) * part)
    }

    companion object {
        fun distance(c1: Coordinate, c2: Coordinate): Float = hypot(c2.x - c1.x, c2.y - c1.y)
    }
}
