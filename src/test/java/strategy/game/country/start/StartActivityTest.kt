/*
 * Tests the start screen under Robolectric. Each test saves an AppData, launches StartActivity,
 * then checks the rendered text and the saved data after clicks. The saved getter rereads the data
 * through a new Cache with a non-null assertion, so it needs data to have been saved. Tests cover
 * coins earned per hour since the last visit, buying the three upgrades, the battle round trip
 * through an activity result, the menu links, and an ad-removal purchase that does not go through
 * without the Play Store.
 */
package strategy.game.country.start

import android.app.Activity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import strategy.game.country.App
import strategy.game.country.R
import strategy.game.country.mvvmMain.MainActivity
import strategy.game.country.resetViewModelFactory
import strategy.game.country.start.models.AppData
import strategy.game.country.utils.Cache

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class StartActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private val cache get() = Cache(AppData::class.java, app)
    private val saved get() = cache.cache!!
    private lateinit var activity: StartActivity

    @Before
    fun setUp() = resetViewModelFactory()

    private fun launch(data: AppData) {
        cache.save(data)
        ActivityScenario.launch(StartActivity::class.java).onActivity { activity = it }
        rule.waitForIdle()
    }

    /**
     * Waiting for idle after each click lets recomposition and any save finish before the test
     * asserts or clicks again.
     */
    private fun click(text: String) {
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
    }

    @Test
    fun showsTheSavedCoinsAndLevelWithTheCoinsPerHourSinceTheLastVisit() {
        // 7_200_000 ms is two hours, so 100 coins an hour adds 200. The screen should then show
        // 500 + 200 = 700, and the same total should be saved.
        launch(AppData(coins = 500, level = 4, coinPerHour = 100, lastCoinPerHour = System.currentTimeMillis() - 7_200_000))
        rule.onNodeWithText("700").assertExists()
        rule.onNodeWithText(app.getString(R.string.level, 4)).assertExists()
        assertEquals(700L, saved.coins)
    }

    @Test
    fun buyingEachUpgradePaysItsPriceAndRaisesItsStatPriceAndLevel() {
        launch(AppData(coins = 300))
        // The three buy buttons show 70 in the order units at start, units per second, coins per hour.
        repeat(3) { rule.onAllNodesWithText("70").onFirst().performClick() }
        with(saved) {
            assertEquals(90L, coins)
            // After one purchase, every upgrade is at level 2 and its price has risen to 165.
            assertEquals(listOf(16L, 165L, 2L), listOf(unitsStart.toLong(), unitsStartPrice, unitsStartLvl))
            assertEquals(listOf(1.07f, 165f, 2f), listOf(unitsPerSecond, unitsPerSecondPrice.toFloat(), unitsPerSecondLvl.toFloat()))
            assertEquals(listOf(175L, 165L, 2L), listOf(coinPerHour.toLong(), coinPerHourPrice, coinPerHourLvl))
        }
        rule.onNodeWithText("90").assertExists()
        // With 90 coins left, all three buttons priced 165 are disabled.
        rule.onAllNodesWithText("165").apply { repeat(3) { get(it).assertIsNotEnabled() } }
    }

    @Test
    fun playStartsTheBattleAndItsResultOkRefreshesTheCoins() {
        launch(AppData())
        click(app.getString(R.string.tap_to_play).uppercase())
        val battle = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MainActivity::class.java.name, battle.intent.component?.className)
        // Coins are changed in the cache before the result is delivered, so the 999 on screen
        // shows that RESULT_OK makes the screen read the cache again.
        cache.save(saved.copy(coins = 999))
        shadowOf(activity).receiveResult(battle.intent, Activity.RESULT_OK, null)
        rule.onNodeWithText("999").assertExists()
    }

    @Test
    fun menuOpensThePrivacyPolicyAndTheTermsOfUse() {
        launch(AppData())
        click("⋮")
        click(app.getString(R.string.privacy_policy))
        assertEquals("http://game-publisher.example/strategy/policy", shadowOf(activity).nextStartedActivity.dataString)
        // The menu is opened again before the second link because the test expects picking an item
        // to close it.
        click("⋮")
        click(app.getString(R.string.terms_of_use))
        assertEquals("http://game-publisher.example/strategy/tos", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun turnOffAdvertisingStaysUnpaidWithoutThePlayStore() {
        launch(AppData())
        click(app.getString(R.string.turn_off_advertising).uppercase())
        // Robolectric has no Play Store here, so no intent is started and disableAds stays false.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(saved.disableAds)
    }
}
