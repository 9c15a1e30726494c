/*
 * Hosts the Compose splash screen and serves as its listener, reacting to the screen's callbacks
 * for the policy and terms links, accepting the policy, and finishing. The view model is obtained
 * during composition and kept in a lateinit field, so commitPolicy works only after the first
 * composition. splashFinish schedules navigation to the start screen on a main-looper handler, and
 * onDestroy clears that handler.
 */
package strategy.game.country.splash

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.viewmodel.compose.viewModel
import strategy.game.country.splash.models.SplashViewModel
import strategy.game.country.splash.views.SplashListener
import strategy.game.country.splash.views.SplashScreen
import strategy.game.country.start.StartActivity
import strategy.game.country.ui.theme.StrategyTheme
import strategy.game.country.utils.showChromeTab

class SplashActivity: ComponentActivity(), SplashListener {

    lateinit var viewModel: SplashViewModel

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            StrategyTheme {
                val splashModel: SplashViewModel = viewModel()
                // viewModel() returns the same activity-scoped instance on every recomposition, so
                // reassigning is harmless; until this runs, reading the lateinit field in
                // commitPolicy throws.
                viewModel = splashModel
                SplashScreen(this, viewModel)
            }
        }
    }

    override fun showPolicy() {
        showChromeTab(this, "http://policy-host.example/strategy/policy")
    }

    override fun showTos() {
        showChromeTab(this, "http://policy-host.example/strategy/tos")
    }

    override fun commitPolicy() {
        viewModel.commitPolicy()
    }

    override fun splashFinish() {
        // Open the start screen after a one-second delay, unless the splash is closed before then
        handler.postDelayed({
            startActivity(StartActivity.newInstance(this))
            // Finishing removes the splash from the back stack, so Back from the start screen does
            // not return here.
            finish()
        }, 1000)
    }

    override fun onDestroy() {
        // A null token removes every pending callback and message on this handler, including the
        // delayed navigation.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
