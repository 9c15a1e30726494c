/*
 * Describes one collision effect at a point, with its event time, opacity and radius, which
 * defaults to toPx(3).
 */
package strategy.game.country.mvvmMain.models

import strategy.game.country.utils.toPx

data class Collision(
    val x: Float = 0f,
    val y: Float = 0f,
    val eventTime: Long = 0,
    var alpha: Float = 0.1f,
    var radius: Float = toPx(3)
)
