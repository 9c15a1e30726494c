/*
 * Runs the battle screen under Robolectric with a Compose rule. Before each launch it saves an
 * AppData through Cache, then takes the MainViewModel the activity uses. Tests drive touch drags,
 * back presses and button clicks, then check dot flags, the saved coins and level, and the
 * activity result. endBattle forces an end by editing the model's dots directly, and waitForResult
 * steps the main looper until the activity finishes. stopBattle clears threadOn after every test
 * so battle threads stop.
 */
package strategy.game.country.mvvmMain

import android.app.Activity
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import strategy.game.country.App
import strategy.game.country.R
import strategy.game.country.resetViewModelFactory
import strategy.game.country.mvvmMain.models.Dot
import strategy.game.country.mvvmMain.models.LabelDot
import strategy.game.country.mvvmMain.viewModels.MainViewModel
import strategy.game.country.start.models.AppData
import strategy.game.country.utils.Cache

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class BattleScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<App>()
    /**
     * The getter builds a new Cache object on each use, so every read goes through a fresh
     * instance.
     */
    private val cache get() = Cache(AppData::class.java, app)
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var model: MainViewModel
    private lateinit var activity: MainActivity

    /**
     * The data is saved before the activity starts so the activity finds it on launch.
     * launchActivityForResult keeps the scenario's result readable in waitForResult.
     */
    private fun launch(data: AppData = AppData()) {
        cache.save(data)
        scenario = ActivityScenario.launchActivityForResult(MainActivity::class.java)
        rule.waitForIdle()
        scenario.onActivity {
            activity = it
            // A ViewModelProvider on the activity returns the instance held in that activity's
            // store, so the test edits the same battlefield the screen draws.
            model = ViewModelProvider(it)[MainViewModel::class.java]
        }
    }

    @Before
    fun setUp() = resetViewModelFactory()

    @After
    fun stopBattle() {
        model.threadOn = false
    }

    private fun text(id: Int) = app.getString(id)

    /**
     * The non-null assertion requires that launch has already filled the battlefield.
     */
    private fun dots(): List<Dot> = model.battlefield.value!!.dots

    // Stops regrowth, then kills every soldier of the losing side, as a battle ends, and waits for
    // the finish screen and the saved reward.
    private fun endBattle(win: Boolean) {
        // Coins are read before the battle ends so the second wait can tell when the reward has
        // been saved.
        val coins = cache.cache!!.coins
        dots().forEach { it.recoverySpeed = Long.MAX_VALUE }
        // The filter picks the losing side. With win = true, only soldiers whose labelDot is not
        // MY are killed. With win = false, only MY soldiers are killed.
        dots().flatMap { it.soldiers + it.reserve }
            .filter { (it.labelDot == LabelDot.MY) != win }
            .forEach { it.killed = true }
        val title = text(if (win) R.string.you_won else R.string.you_lose).uppercase()
        // Each wait gives up with an exception after 10 seconds if its condition never holds.
        rule.waitUntil(10_000) { rule.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }
        rule.waitUntil(10_000) { cache.cache!!.coins != coins }
    }

    private fun waitForResult(): Int {
        rule.waitUntil(10_000) {
            // Each poll moves the Robolectric main looper 100 ms forward, so delayed main-thread
            // work, including the finish, gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            activity.isFinishing
        }
        return scenario.result.resultCode
    }

    @Test
    fun dragFromOwnDotAttacksAndPassesThroughReinforcements() {
        launch(AppData(level = 2))
        val start = dots()[4]
        val reinforcement = dots()[3]
        val target = dots()[2]
        rule.onRoot().performTouchInput {
            down(Offset(start.x, start.y))
            moveTo(Offset(reinforcement.x, reinforcement.y))
            // The drag goes down on dot 4, moves over dot 3 and the midpoint toward dot 2, and
            // ends on dot 2.
            moveTo(Offset((reinforcement.x + target.x) / 2, (reinforcement.y + target.y) / 2))
            moveTo(Offset(target.x, target.y))
            up()
        }
        rule.waitForIdle()
        assertTrue(start.attack)
        // The dot the drag passed over attacks as well, not only the dot where the drag began.
        assertTrue(reinforcement.attack)
        assertTrue(target.underAttack)
    }

    @Test
    fun wonScreenPaysThreeTimesMoreThroughRewardedVideo() {
        launch()
        endBattle(win = true)
        // newCoins is read before the click, while the finish screen still holds it.
        val newCoins = model.battlefield.value!!.newCoins
        rule.onNodeWithText(text(R.string.x3).uppercase()).performClick()
        assertEquals(Activity.RESULT_OK, waitForResult())
        // The test expects a default AppData to start at 100 coins, and a win paid through the
        // video to add four times newCoins. For example, newCoins = 20 gives 100 + 80 = 180.
        assertEquals(100 + newCoins * 4, cache.cache!!.coins)
        // The test expects a win to raise the default level to 2.
        assertEquals(2, cache.cache!!.level)
    }

    @Test
    fun backOpensTheExitDialogWhereNoClosesItAndYesLeaves() {
        launch()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText(text(R.string.quit_the_game)).assertExists()
        rule.onNodeWithText(text(R.string.no).uppercase()).performClick()
        rule.onNodeWithText(text(R.string.quit_the_game)).assertDoesNotExist()
        assertFalse(activity.isFinishing)
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText(text(R.string.yes).uppercase()).performClick()
        // Leaving mid-battle through the dialog ends with RESULT_CANCELED, while the finish
        // screens end with RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, waitForResult())
        // Leaving clears the view model, which stops the battle threads.
        scenario.close()
        assertFalse(model.threadOn)
    }

    @Test
    fun wonScreenNoThanksLeavesWithResultOk() {
        launch()
        endBattle(win = true)
        rule.onNodeWithText(text(R.string.no_thanks).uppercase()).performClick()
        assertEquals(Activity.RESULT_OK, waitForResult())
    }

    @Test
    fun lostScreenContinueLeavesThroughTheInterstitialOfEvery17thLevel() {
        launch(AppData(level = 16))
        endBattle(win = false)
        // showInterstitial here calls onAdClosed at once, so the continue path can finish without
        // waiting on an ad.
        rule.onNodeWithText(text(R.string.continue_btn).uppercase()).performClick()
        assertEquals(Activity.RESULT_OK, waitForResult())
    }

    @Test
    fun lostScreenContinueLeavesWithAdsDisabled() {
        // With disableAds set, continue leaves without any ad and still returns RESULT_OK.
        launch(AppData(disableAds = true))
        endBattle(win = false)
        rule.onNodeWithText(text(R.string.continue_btn).uppercase()).performClick()
        assertEquals(Activity.RESULT_OK, waitForResult())
    }
}
