package strategy.game.country.start.views

/**
 * Start Listener
 */
interface StartListener {

    /**
     * Finish Start Activity
     */
    fun finishStartActivity()
}
