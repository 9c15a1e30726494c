/*
 * The actions that the splash screen hands to its host.
 */
package strategy.game.country.splash.views

interface SplashListener {
    fun showPolicy()
    fun showTos()
    fun commitPolicy()
    fun splashFinish()
}
