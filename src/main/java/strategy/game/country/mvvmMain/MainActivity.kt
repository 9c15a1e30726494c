/*
 * Hosts the Compose main screen inside the app theme and implements the screen's action callbacks,
 * which set a result code for the launching activity and close this one. Callers get the launch
 * intent from the companion factory. setResultOk, onBackResultOk and finishPostX3 report success,
 * while gameExit reports cancellation.
 */
package strategy.game.country.mvvmMain

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import strategy.game.country.mvvmMain.views.MainScreen
import strategy.game.country.mvvmMain.views.MainAction
import strategy.game.country.ui.theme.StrategyTheme

class MainActivity : ComponentActivity(), MainAction {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            StrategyTheme {
                MainScreen()
            }
        }
    }

    companion object {
        fun newInstance(ctx: Context) =
            Intent(ctx, MainActivity::class.java)
    }

    /**
     * Only sets the success result and leaves the activity open, so the result reaches the caller
     * when the activity later finishes.
     */
    override fun setResultOk() {
        setResult(Activity.RESULT_OK)
    }

    override fun onBackResultOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun finishPostX3() {
        setResult(Activity.RESULT_OK)
        // The finish is posted to the main looper 100 ms later, so the activity stays visible
        // briefly after its result is set.
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 100L)
    }

    override fun gameExit() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

}
