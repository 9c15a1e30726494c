/*
 * Tests the splash screen's consent flow under Robolectric. launch starts SplashActivity, and the
 * Compose rule finds buttons and links by their text. The saved AppData read through Cache shows
 * whether consent was stored. startScreenOpensAfterASecond moves the main looper one second
 * forward, then checks that StartActivity was started and the splash is finishing.
 */
package strategy.game.country.splash

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import strategy.game.country.App
import strategy.game.country.R
import strategy.game.country.resetViewModelFactory
import strategy.game.country.start.StartActivity
import strategy.game.country.start.models.AppData
import strategy.game.country.utils.Cache

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private val cache get() = Cache(AppData::class.java, app)
    private lateinit var activity: SplashActivity

    @Before
    fun setUp() = resetViewModelFactory()

    private fun launch() {
        ActivityScenario.launch(SplashActivity::class.java).onActivity { activity = it }
        rule.waitForIdle()
    }

    /**
     * Locale.ROOT keeps the capitalised button text the same whatever the device locale is.
     */
    private val accept get() = app.getString(R.string.accept_and_continue).uppercase(Locale.ROOT)

    private fun startScreenOpensAfterASecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // nextStartedActivity takes the oldest recorded intent off the queue, so each call returns
        // the next intent started.
        assertEquals(StartActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun firstLaunchAsksForConsentAndAcceptOpensTheStartScreen() {
        launch()
        rule.onNodeWithText(accept).performClick()
        rule.waitForIdle()
        // Accepting stores the policy flag before the start screen opens.
        assertTrue(cache.cache!!.policy)
        startScreenOpensAfterASecond()
    }

    @Test
    fun acceptedConsentGoesStraightToTheStartScreen() {
        // Saving a policy of true before launch skips the consent screen.
        cache.save(AppData(policy = true))
        launch()
        rule.onNodeWithText(accept).assertDoesNotExist()
        startScreenOpensAfterASecond()
    }

    @Test
    fun policyAndTermsLinksOpenTheirPages() {
        launch()
        rule.onNodeWithText(app.getString(R.string.privacy_policy)).performClick()
        val policy = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, policy.action)
        assertEquals("http://policy-host.example/strategy/policy", policy.dataString)
        rule.onNodeWithText(app.getString(R.string.terms_of_use)).performClick()
        // The second call gets the terms intent because the policy intent was already taken off
        // the queue.
        assertEquals("http://policy-host.example/strategy/tos", shadowOf(activity).nextStartedActivity.dataString)
        // Opening the links saves no AppData, so the cache is still empty.
        assertNull(cache.cache)
    }
}
