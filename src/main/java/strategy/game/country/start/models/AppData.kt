/*
 * Holds mutable game progress: coins, level, three upgradeable stats each paired with a price and
 * a level, a millisecond timestamp and two boolean flags.
 */
package strategy.game.country.start.models

/**
 * Defaults describe a fresh game, and lastCoinPerHour is set to the construction time in epoch
 * milliseconds.
 */
data class AppData(
    var coins : Long = 100L,
    var level : Int = 1,
    var unitsPerSecond : Float = 1f,
    var unitsStart : Int = 15,
    var coinPerHour : Int = 100,
    var unitsPerSecondPrice : Long = 70L,
    var unitsStartPrice : Long = 70L,
    var coinPerHourPrice : Long = 70L,
    var unitsPerSecondLvl : Long = 1L,
    var unitsStartLvl : Long = 1L,
    var coinPerHourLvl : Long = 1L,
    var lastCoinPerHour : Long = System.currentTimeMillis(),
    var policy: Boolean = false,
    var disableAds: Boolean = false
)
