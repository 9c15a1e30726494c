package strategy.game.country.mvvmMain.models

import strategy.game.country.utils.toPx

/**
 * One attack from dot1 on dot2. The soldiers at dot1 when it starts leave one after another and fly
 * to dot2, where each joins a dot of its own side or kills one defender; the last defender's dot is
 * captured. remove turns true once none of them is left in flight.
 */
class PlayerStep(val startTime: Float, val dot1: Dot, val dot2: Dot) {

    var remove = false
    var vibrator: (() -> Unit)? = null

    private val squad = dot1.soldiers.filter { !it.killed && !it.inFlight }
    private val from = Coordinate(dot1.x, dot1.y)
    private val to = Coordinate(dot2.x, dot2.y)
    private val path = Physics(from, to)
    private val length = Physics.distance(from, to)

    init {
        dot1.attack = true
        dot2.underAttack = true
    }

    fun renderAttack(tick: Float) {
        squad.forEachIndexed { index, soldier ->
            val way = (tick - startTime - index * DEPARTURE_TICKS) * SPEED_DP_PER_TICK.toPx()
            if (soldier.killed || soldier.stop || way <= 0f) return@forEachIndexed
            soldier.inFlight = true
            if (way < length) {
                val point = path.calculatePointStraight(frame = length - way)
                soldier.x = point.x
                soldier.y = point.y
            } else {
                arrive(soldier)
            }
        }
        dot1.calcCountSoldier()
        if (squad.all { it.killed || it.stop }) finish()
    }

    private fun arrive(soldier: Soldier) {
        soldier.stop = true
        dot1.soldiers.remove(soldier)
        vibrator?.invoke()
        if (dot2.labelDot == soldier.labelDot) {
            dot2.plusSoldier()
        } else if (!dot2.minusSoldier()) {
            // No defender was left: the dot is captured and the soldier stays in it.
            dot2.labelDot = soldier.labelDot
            dot2.plusSoldier()
        }
    }

    private fun finish() {
        dot1.soldiers.removeAll(squad.filter { it.killed })
        dot1.attack = false
        dot2.underAttack = false
        dot1.takeReserve()
        dot1.calcCountSoldier()
        dot2.calcCountSoldier()
        remove = true
    }

    companion object {
        private const val DEPARTURE_TICKS = 0.5f
        private const val SPEED_DP_PER_TICK = 9f
    }
}
