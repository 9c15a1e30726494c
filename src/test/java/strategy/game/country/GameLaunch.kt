package strategy.game.country

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the game in its host, Robolectric, as the launcher does, and prints what the screen shows.
 * Not a test: its name is outside Surefire's pattern, so only the README's start command runs it.
 */
@RunWith(RobolectricTestRunner::class)
class GameLaunch {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<App>()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<android.app.Activity>(launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).use {
            rule.waitForIdle()
            println(rule.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        }
    }
}
