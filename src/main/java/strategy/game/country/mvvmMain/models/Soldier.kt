package strategy.game.country.mvvmMain.models

/**
 * One soldier, at its dot or in flight. Not a data class: soldiers at the same spot stay distinct.
 */
class Soldier(var x: Float, var y: Float, val labelDot: LabelDot) {
    var inFlight = false
    var killed = false
    var stop = false
}
