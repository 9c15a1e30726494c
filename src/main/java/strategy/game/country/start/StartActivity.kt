/*
 * Shows the Compose start screen and initializes the IronSource SDK for interstitial and rewarded
 * video ad units once content is set. The resume and pause hooks forward lifecycle events to
 * IronSource. The companion builds the intent that other screens use to launch this activity.
 */
package strategy.game.country.start

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ironsource.mediationsdk.IronSource
import strategy.game.country.start.views.StartListener
import strategy.game.country.start.views.StartScreen
import strategy.game.country.ui.theme.StrategyTheme

class StartActivity : ComponentActivity(), StartListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            StrategyTheme {
                StartScreen()
            }
        }
        // Runs on every onCreate, so the SDK is initialized again whenever the activity is
        // recreated.
        IronSource.init(application, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO)
    }

    override fun finishStartActivity() {
        finish()
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
    }

    companion object {
        fun newInstance(ctx: Context) = Intent(ctx, StartActivity::class.java)
    }
}
