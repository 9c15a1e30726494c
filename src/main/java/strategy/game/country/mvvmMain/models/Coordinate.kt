package strategy.game.country.mvvmMain.models

/**
 * A point on the battlefield in px. Both values are var, so an arrow end can be moved in place.
 */
data class Coordinate(var x: Float, var y: Float)
