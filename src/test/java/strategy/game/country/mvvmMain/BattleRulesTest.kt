/*
 * Checks battle rules under Robolectric in two ways: a PlayerStep played frame by frame on dots
 * from DataProvider, and whole battles run by a MainViewModel. Each whole battle first saves an
 * AppData to the cache, and the rewards are read back from it. Because the model updates the field
 * on its own, those tests poll with waitFor for up to a minute. setUp resets the view model
 * factory so that each model gets this test's application, and stopBattle sets threadOn to false
 * after each test.
 */
package strategy.game.country.mvvmMain

import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import strategy.game.country.App
import strategy.game.country.mvvmMain.models.Battlefield
import strategy.game.country.mvvmMain.models.DataProvider
import strategy.game.country.mvvmMain.models.Dot
import strategy.game.country.mvvmMain.models.LabelDot
import strategy.game.country.mvvmMain.models.PlayerStep
import strategy.game.country.mvvmMain.viewModels.MainViewModel
import strategy.game.country.resetViewModelFactory
import strategy.game.country.start.models.AppData
import strategy.game.country.utils.Cache

@RunWith(RobolectricTestRunner::class)
class BattleRulesTest {
    /**
     * A getter, so every use takes the application of the running test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<App>()
    /**
     * A new Cache on every use, over the preferences that hold the stored AppData.
     */
    private val cache get() = Cache(AppData::class.java, app)
    private var model: MainViewModel? = null

    @Before
    fun setUp() = resetViewModelFactory()

    @After
    fun stopBattle() {
        // Tests that never built a model skip this.
        model?.threadOn = false
    }

    // Renders the step frame by frame, as the render thread does, until it is over.
    private fun fight(step: PlayerStep) {
        // Starts at startTime and adds 0.07 per frame, so at step speed 9 a flying soldier moves
        // 0.63 dp a frame, converted to px by the density; the first soldier leaves on the first
        // frame.
        var tick = step.startTime
        // renderAttack sets remove only once every soldier of the squad is killed or stopped.
        while (!step.remove) {
            tick += 0.07f
            step.renderAttack(tick)
        }
    }

    // A battle as MainActivity starts it, for the saved data.
    private fun battle(data: AppData = AppData()): Battlefield {
        cache.save(data)
        // battlefield must be set by the time initSize returns, or the !! below throws.
        model = MainViewModel(app).apply { initSize(360f, 640f) }
        return model!!.battlefield.value!!
    }

    private fun waitFor(condition: () -> Boolean) {
        // One minute per wait, checked every 10 ms; assertTrue fails the test once that minute has
        // passed.
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    @Test
    fun attackKillsTheDefendersThenCapturesTheDot() {
        val dots = DataProvider.create(360f, 640f, AppData()).dots
        val my = dots[3]
        val wild = dots[1]
        fight(PlayerStep(0f, my, wild))
        // 15 attackers against 8 defenders: 8 fall with them, the 9th captures, 6 join it.
        assertEquals(LabelDot.MY, wild.labelDot)
        assertEquals(7, wild.countSoldier.get())
        assertEquals(0, my.countSoldier.get())
        assertFalse(my.attack)
        assertFalse(wild.underAttack)
    }

    @Test
    fun attackOnAnOwnDotReinforcesIt() {
        val dots = DataProvider.create(360f, 640f, AppData(level = 2)).dots
        fight(PlayerStep(0f, dots[3], dots[4]))
        assertEquals(LabelDot.MY, dots[4].labelDot)
        // Every attacker joins instead of killing, so dots[4] ends with its own soldiers plus all
        // of dots[3]'s squad, 30 in all.
        assertEquals(30, dots[4].countSoldier.get())
    }

    @Test
    fun botAttacksDotsRegrowAndSoldiersOfTwoSidesThatMeetInFlightBothDie() {
        val field = battle()
        val my = field.dots[3]
        val red = field.dots[0]
        // With only these two dots, the bot's one target is the player's dot.
        field.dots = listOf(my, red)
        // The indicator shows each side's share of dots.
        waitFor { field.indicator == mapOf(LabelDot.MY to 0.5f, LabelDot.RED to 0.5f) }
        // Waits for the bot's attack to begin before the player's squad is sent back along the
        // same line, so the two squads fly toward each other.
        waitFor { red.attack && my.underAttack }
        // Copies are taken now because PlayerStep removes arrivals from dot1.soldiers, so the live
        // lists would lose the soldiers this test checks.
        val redSquad = red.soldiers.toList()
        val mySquad = my.soldiers.toList()
        // The player's dot started with 15 and has regrown.
        assertTrue(mySquad.size > 15)
        assertTrue(field.animateFingerMovement)
        // The player starts an attack by dragging from their own dot by the offset to the red dot
        // and releasing.
        model!!.dragStart(my.x, my.y)
        model!!.arrowMove(red.x - my.x, red.y - my.y)
        model!!.dragEnd()
        // The finger hint shows until the player's first attack.
        assertFalse(field.animateFingerMovement)
        // inFlight is set once a soldier leaves its dot, so killed together with inFlight marks a
        // soldier that died after leaving.
        waitFor { mySquad.any { it.killed && it.inFlight } && redSquad.any { it.killed && it.inFlight } }
    }

    // Stops regrowth, kills every soldier of the losing side and waits until the reward is saved.
    private fun finish(field: Battlefield, win: Boolean) {
        // The coin total before the end, so the wait can tell when the reward has been saved.
        val coins = cache.cache!!.coins
        // Long.MAX_VALUE as the regrowth time keeps new soldiers from appearing while the losing
        // side is wiped out.
        field.dots.forEach { it.recoverySpeed = Long.MAX_VALUE }
        // Soldiers in each dot's reserve are killed too, not only those at the dot.
        field.dots.flatMap { it.soldiers + it.reserve }
            .filter { (it.labelDot == LabelDot.MY) != win }
            .forEach { it.killed = true }
        // newCoins stays -1 until the reward is set; both it and a changed coin total must show
        // before the test reads them.
        waitFor { field.newCoins != -1L && cache.cache!!.coins != coins }
    }

    @Test
    fun wonBattlePaysHundredPlusTheSurvivorsAndRaisesTheLevel() {
        val field = battle(AppData(coins = 50, level = 2))
        finish(field, win = true)
        // Counted after the end: the player's soldiers still alive, each expected to add one coin
        // to the 100.
        val survivors = field.dots.flatMap(Dot::soldiers).count { it.labelDot == LabelDot.MY && !it.killed }
        assertTrue(field.win)
        assertEquals(100L + survivors, field.newCoins)
        assertEquals(50 + field.newCoins, cache.cache!!.coins)
        assertEquals(3, cache.cache!!.level)
    }

    @Test
    fun lostBattlePaysHundredAndKeepsTheLevel() {
        val field = battle(AppData(coins = 50, level = 2))
        finish(field, win = false)
        assertFalse(field.win)
        // The 50 saved plus 100, and the level stays at 2.
        assertEquals(150L, cache.cache!!.coins)
        assertEquals(2, cache.cache!!.level)
    }

    @Test
    fun levelWithAConfigBuildsItsDotsFromItAndOneWithoutTakesTheRandomPath() {
        // At the default level with unitsStart 20, the config gives six dots; the player's start
        // count follows unitsStart, while the others keep their set counts.
        val configured = DataProvider.create(360f, 640f, AppData(unitsStart = 20)).dots
        assertEquals(
            listOf(LabelDot.RED, LabelDot.WILD, LabelDot.WILD, LabelDot.MY, LabelDot.WILD, LabelDot.WILD),
            configured.map { it.labelDot }
        )
        assertEquals(listOf(10, 8, 8, 20, 8, 8), configured.map { it.countSoldier.get() })

        val random = DataProvider.create(360f, 640f, AppData(level = 10, unitsStart = 20, unitsPerSecond = 2f)).dots
        assertEquals(LabelDot.MY, random[3].labelDot)
        // For example, with unitsPerSecond 2 that range runs from 250 / 2 + 250 = 375 ms to 1000 /
        // 2 + 250 = 750 ms.
        assertEquals(20, random[3].countSoldier.get())
        // Without settings the player's regrowth is 250..1000 ms over unitsPerSecond, plus 250 ms.
        assertTrue(random[3].recoverySpeed in 375L..750L)
    }
}
