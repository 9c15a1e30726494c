package strategy.game.country.mvvmMain.views

/**
 * What the battle screen asks of its activity.
 */
interface MainAction {
    fun setResultOk()
    fun onBackResultOk()
    fun finishPostX3()
    fun gameExit()
}
