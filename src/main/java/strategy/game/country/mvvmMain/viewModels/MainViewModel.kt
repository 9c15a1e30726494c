/*
 * Runs one battle screen's game loop. The first initSize call builds the Battlefield from cached
 * AppData and starts two background threads. The render thread advances a tick, animates
 * PlayerStep attacks, updates the indicator, checks for the end of the battle and posts a redraw.
 * The collision thread resolves soldier contacts, refills dots and drives the enemy bot. Touch
 * handlers turn the drag arrow into PlayerSteps in the shared playerSteps list, and at the end of
 * the battle coins and level are saved to Cache, with IronSource ads and the Play review flow tied
 * to the result screen.
 */
package strategy.game.country.mvvmMain.viewModels

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import strategy.game.country.R
import strategy.game.country.mvvmMain.models.Battlefield
import strategy.game.country.mvvmMain.models.Collision
import strategy.game.country.mvvmMain.models.Coordinate
import strategy.game.country.mvvmMain.models.DataProvider
import strategy.game.country.mvvmMain.models.Dot
import strategy.game.country.mvvmMain.models.LabelDot
import strategy.game.country.mvvmMain.models.Physics
import strategy.game.country.mvvmMain.models.PlayerStep
import strategy.game.country.mvvmMain.models.Soldier
import strategy.game.country.start.models.AppData
import strategy.game.country.utils.Cache
import strategy.game.country.utils.MyAnalytics
import strategy.game.country.utils.toPx
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.absoluteValue

class MainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Read once at creation for level and disableAds; the reward methods build fresh Cache
     * instances so they reread the stored data before saving.
     */
    private val cache = Cache(AppData::class.java, application)
    val battlefield: MutableLiveData<Battlefield> by lazy { MutableLiveData<Battlefield>() }

    /**
     * w and h are set only by the first initSize call; a null in either means the battlefield has
     * not been created yet.
     */
    private val w: MutableLiveData<Float> by lazy { MutableLiveData<Float>() }
    private val h: MutableLiveData<Float> by lazy { MutableLiveData<Float>() }

    /**
     * The value itself carries no meaning: viewChange flips it so every frame emits a new value
     * and observers redraw.
     */
    val change: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>(false) }

    /**
     * Filled asynchronously by requestReviewFlow; showReview does nothing while it is null.
     */
    var reviewInfo: ReviewInfo? = null
    var last = 0L
    /**
     * True while the arrow end is over no dot, so arrowMove toggles a reinforcement once on entry
     * rather than on every move event inside the dot.
     */
    var dotExitDrag = true
    var level = 0
    /**
     * Guards vibrator so that requests within the 50 ms window produce a single pulse.
     */
    var vibratorOn = false
    /**
     * When true, interstitials are skipped and the x3 bonus is granted without a rewarded video.
     */
    var disableAds = false

    // The render thread, the collision thread and touch handling all use it: each pass iterates a
    // snapshot, and adds and removals are atomic.
    private val playerSteps = CopyOnWriteArrayList<PlayerStep>()
    /**
     * Soldiers autoAmplifier adds to a dot per recovery interval.
     */
    private val additionsPerStep: Int = 1
    /**
     * Minimum milliseconds between bot decisions in autoBot.
     */
    private var enemyAttackFrequency = 3000L
    /**
     * Latest tick from the render thread; new PlayerSteps start at it so their animation lines up
     * with renderAttack.
     */
    private var currentTick = 0f

    private val handler = Handler(Looper.getMainLooper())
    val manager: ReviewManager = ReviewManagerFactory.create(application)

    private var lastBotTimeEvent: Long = 0L
    private var lastTimeCollision: Long = 0L
    /**
     * The tick grows by 0.07 per pass with an 11 ms sleep, so at most about 6.4 tick units per
     * second (0.07 × ~91 passes), and fewer once render time is counted.
     */
    private val thread = Thread {
        val speed = 0.07f
        var tick = 0f
        while (threadOn) {
            tick += speed
            render(tick)
            Thread.sleep(11)
        }
    }

    /**
     * Both threads read this flag. checkFinish clears it when the battle ends, and onCleared when
     * the screen is left, which stops both loops.
     */
    var threadOn = true
    /**
     * First points the tutorial finger from the player's dot to a wild dot, then loops without
     * sleeping. renderCollision and autoBot limit themselves by timestamps, and exceptions are
     * printed so one bad pass does not end the loop.
     */
    private val threadCollision = Thread {
        tipFingerMovement()
        while (threadOn) {
            try {
                renderCollision()
                autoAmplifier()
                autoBot()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    init {
        IronSource.setLevelPlayRewardedVideoListener(object : LevelPlayRewardedVideoListener {
            override fun onAdClosed(adInfo: AdInfo?) {}
            override fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?) {}
            override fun onAdOpened(adInfo: AdInfo?) {}
            override fun onAdRewarded(
                placement: Placement?,
                adInfo: AdInfo?
            ) {
                // The bonus is applied 1.7 s after the reward, on the main thread.
                handler.postDelayed({ coinX3() }, 1700)
            }

            override fun onAdClicked(
                placement: Placement?,
                adInfo: AdInfo?
            ) {
            }

            override fun onAdAvailable(adInfo: AdInfo?) {}
            override fun onAdUnavailable() {}
        })

        IronSource.setLevelPlayInterstitialListener(object : LevelPlayInterstitialListener {
            override fun onAdReady(adInfo: AdInfo?) {

            }

            override fun onAdLoadFailed(error: IronSourceError?) {
            }

            override fun onAdOpened(adInfo: AdInfo?) {
            }

            override fun onAdShowSucceeded(adInfo: AdInfo?) {
            }

            override fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?) {
            }

            override fun onAdClicked(adInfo: AdInfo?) {
            }

            // Preloads the next interstitial, then runs the callback that showInterstitial held
            // back until the ad closed.
            override fun onAdClosed(adInfo: AdInfo?) {
                handler.post {
                    IronSource.loadInterstitial()
                    screenFinishPostInterstitial?.invoke()
                }
            }
        })

        // Both ad types load up front so they can be ready when the battle ends.
        IronSource.loadInterstitial()
        IronSource.loadRewardedVideo()

        requestReviewFlow()
    }

    private var screenFinishPostInterstitial: (() -> Unit)? = null

    /**
     * If the request fails, reviewInfo stays null and no review prompt is shown.
     */
    private fun requestReviewFlow() {
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                reviewInfo = task.result
            }
        }
    }

    /**
     * Uses the first MY dot and the first WILD dot; if either is missing, the finger coordinates
     * stay unset.
     */
    private fun tipFingerMovement() {
        val myDot = battlefield.value?.dots?.firstOrNull { it.labelDot == LabelDot.MY }
        val wildDot = battlefield.value?.dots?.firstOrNull { it.labelDot == LabelDot.WILD }
        if (myDot != null && wildDot != null) {
            battlefield.value?.fingerStart = Coordinate(myDot.x, myDot.y)
            battlefield.value?.fingerEnd = Coordinate(wildDot.x, wildDot.y)
        }
    }

    /**
     * Only a call made while a size is unset creates the battlefield, so the threads start once
     * and later calls are ignored.
     */
    fun initSize(sw: Float, sh: Float) {
        if (this.w.value == null || this.h.value == null) {
            this.w.value = sw
            this.h.value = sh
            createBattlefield()
        }
    }

    private fun createBattlefield() {
        val data = cache.cache ?: AppData()
        level = data.level
        disableAds = data.disableAds

        battlefield.value = DataProvider.create(
            sw = w.value!!,
            sh = h.value!!,
            appData = data
        )

        // The threads start only after battlefield.value is set, because both read it on every
        // pass.
        thread.start()
        threadCollision.start()
    }

    private fun render(tick: Float) {
        currentTick = tick
        renderSteps(tick)
        viewChange()
    }

    /**
     * LiveData's value must be set on the main thread, so the toggle is posted through handler and
     * callers may be on any thread.
     */
    fun viewChange() {
        handler.post {
            change.value = change.value?.not()
            last = System.currentTimeMillis()
        }
    }

    private fun renderSteps(tick: Float) {
        try {
            // Steps marked remove are skipped and then pruned; removeIf on CopyOnWriteArrayList
            // replaces the array atomically.
            playerSteps.filter { it.remove.not() }.forEach { it.renderAttack(tick) }

            playerSteps.removeIf { it.remove }
            calcIndicator()
            checkFinish()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The battle ends when the player has no live soldiers or no live soldier of another label
     * remains; only the second case counts as a win. newCoins == -1 means no reward yet, and the
     * reward methods overwrite it, so coins are granted once. Example: 12 live soldiers at victory
     * gives 112 coins.
     */
    private fun checkFinish() {
        val soldiers = battlefield.value?.dots?.flatMap { it.soldiers }
        val countMySoldier = soldiers?.count { it.labelDot == LabelDot.MY && !it.killed } ?: 0
        val enemySoldier =
            soldiers?.firstOrNull { it.labelDot != LabelDot.MY && !it.killed }

        if (countMySoldier == 0 || enemySoldier == null) {
            battlefield.value?.finished = true
            battlefield.value?.win = enemySoldier == null
            threadOn = false
        }
        if (battlefield.value?.finished == true) {
            if (battlefield.value?.newCoins == -1L) {
                if (battlefield.value?.win == true) {
                    moveWonNextLevel((countMySoldier + 100).toLong())
                    MyAnalytics(getApplication()).trackLevelDone(level + 1)
                } else {
                    moveLosingBackLevel()
                    MyAnalytics(getApplication()).trackLevelLosing(level + 1)
                }
            }
        }
    }

    /**
     * Counts dots per label and divides by the total dot count, so 3 MY dots out of 10 give 0.3
     * and all shares add up to 1.
     */
    private fun calcIndicator() {
        val labelDotCountMap = mutableMapOf<LabelDot, Float>()

        battlefield.value?.dots?.forEach { dot ->
            labelDotCountMap[dot.labelDot] = labelDotCountMap[dot.labelDot]?.plus(1) ?: 1F
        }

        labelDotCountMap.forEach { (labelDot, soldierSum) ->
            val dotsCount = battlefield.value?.dots?.size ?: 1
            labelDotCountMap.put(
                labelDot,
                soldierSum / dotsCount
            )
        }

        battlefield.value?.indicator = labelDotCountMap
    }

    /**
     * Makes at most one decision per 3000 ms, skips it while two or more non-player attacks are
     * live, and sends a random idle enemy dot against the weakest dot of any other label. If the
     * attacker has fewer soldiers than the target, the strongest other idle dot of its label
     * joins. A dot gets a step only if it sources none yet.
     */
    private fun autoBot() {
        if (System.currentTimeMillis() - lastBotTimeEvent <= enemyAttackFrequency) return
        lastBotTimeEvent = System.currentTimeMillis()
        // the bot skips about half of its turns
        val randomOn = (0..1).random() == 1
        if (randomOn) return
        val countAttacking =
            playerSteps.toList().filter { !it.remove && it.dot1.labelDot != LabelDot.MY }
        if (countAttacking.size >= 2) return

        val enemyDots = battlefield.value?.dots?.filter {
            it.labelDot != LabelDot.MY && it.labelDot != LabelDot.WILD && !it.attack
        }?.toMutableList()

        if (enemyDots.isNullOrEmpty()) return

        val randomDot = enemyDots.random()
        enemyDots.remove(randomDot)

        val dotTarget = battlefield.value?.dots?.filter {
            it.labelDot != randomDot.labelDot
        }?.minByOrNull { it.countSoldier.get() } ?: return

        if (checkDotAttacking(randomDot).not()) {
            playerSteps.add(
                PlayerStep(currentTick, randomDot, dotTarget)
            )
        }

        if (randomDot.countSoldier.get() < dotTarget.countSoldier.get()) {
            battlefield.value?.dots?.filter {
                randomDot.labelDot == it.labelDot && !it.attack && it != randomDot
            }?.maxByOrNull { it.countSoldier.get() }?.let { dot ->
                if (checkDotAttacking(dot).not()) {
                    playerSteps.add(
                        PlayerStep(currentTick, dot, dotTarget)
                    )
                }
            }
        }
    }

    /**
     * Runs at most every 74 ms and returns whether it ran. It gathers flying, live, unstopped
     * soldiers of active steps, and pairs each with the first soldier of another label within 6
     * (via toPx). Both soldiers die, and an effect is recorded at the second one's position.
     */
    private fun renderCollision(): Boolean {
        val wait = 74L

        if (System.currentTimeMillis() - lastTimeCollision <= wait) return false

        val killFireRadius = 6
        val all = mutableListOf<Soldier>()

        playerSteps.toList().filter { !it.remove }.forEach { step ->
            all.addAll(
                step.dot1.soldiers.filter {
                    it.inFlight && !it.killed && !it.stop
                }
            )
        }

        for (from in all) {
            if (from.killed) continue
            val contactEnemy =
                all.firstOrNull { to ->
                    from.labelDot != to.labelDot &&
                            Physics.distance(
                                Coordinate(to.x, to.y),
                                Coordinate(from.x, from.y)
                            ) <= killFireRadius.toPx()
                }

            if (contactEnemy != null) {
                from.killed = true
                contactEnemy.killed = true
                battlefield.value?.collisions?.add(
                    Collision(
                        x = contactEnemy.x,
                        y = contactEnemy.y,
                        eventTime = System.currentTimeMillis(),
                    )
                )
            }
        }


        // Effects last 500 ms: alpha falls linearly from 1 to 0 and the radius grows toward 20
        // (via toPx) without shrinking, so at 250 ms alpha is 0.5 and the radius is half the
        // maximum.
        val maxAlphaLifeMs = 500L
        val maxRadiusPx = 20.toPx()


        // Iterates a copy so removing expired effects does not disturb the pass.
        battlefield.value?.collisions?.toList()?.forEach { collision ->
            if (System.currentTimeMillis() - collision.eventTime > maxAlphaLifeMs) {
                battlefield.value?.collisions?.remove(collision)
                return@forEach
            }

            val animCurrent =
                (System.currentTimeMillis() - collision.eventTime).toFloat() / maxAlphaLifeMs.toFloat()
            collision.alpha = (1F - animCurrent).absoluteValue

            collision.radius =
                (animCurrent * maxRadiusPx).takeIf { it >= collision.radius } ?: collision.radius
        }

        lastTimeCollision = System.currentTimeMillis()

        return true
    }

    /**
     * When a dot's recoverySpeed interval has elapsed, it grows unless it is wild or at maxCount,
     * and max records that it did not grow. lastRecovery resets either way, so a full dot is
     * checked again only after another interval.
     */
    private fun autoAmplifier() {
        val now = System.currentTimeMillis()

        battlefield.value?.dots?.forEach { dot ->
            if (now - dot.lastRecovery > dot.recoverySpeed) {
                dot.lastRecovery = now
                if (dot.labelDot != LabelDot.WILD && dot.countSoldier.get() < dot.maxCount) {
                    for (i in 0 until additionsPerStep) {
                        dot.plusSoldier()
                    }
                    dot.max = false
                } else {
                    dot.max = true
                }
            }
        }
    }

    /**
     * Gives a 10 ms pulse; the 50 ms delay keeps vibratorOn set so requests in between are
     * dropped.
     */
    private fun vibrator() {
        if (!vibratorOn) {
            vibratorOn = true
            viewModelScope.launch(Dispatchers.Unconfined) {
                val vibrator =
                    getApplication<Application>().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(10)
                delay(50)
                vibratorOn = false
            }
        }
    }

    /**
     * The arrow starts only from a player dot within 42 (via toPx) of the touch, taking the first
     * match; its end begins at that dot's centre.
     */
    fun dragStart(x: Float, y: Float) {
        val dot = Coordinate(x, y)
        val startDotArrow = battlefield.value?.dots?.firstOrNull { other ->
            other.run {
                Physics.distance(
                    dot,
                    Coordinate(this.x, this.y)
                ) < 42.toPx() && labelDot == LabelDot.MY
            }
        }

        if (startDotArrow != null) {
            battlefield.value?.startDotArrow = startDotArrow
            battlefield.value?.endCoordinateArrow = Coordinate(startDotArrow.x, startDotArrow.y)
            vibrator()
        }
    }

    /**
     * x and y are deltas added to the arrow end. On entering a dot other than the start, a dot of
     * the same label is added to reinforcements when add returns true; otherwise it is removed, so
     * entering again toggles it. Leaving every dot clears all focus.
     */
    fun arrowMove(x: Float, y: Float) {
        battlefield.value?.endCoordinateArrow?.apply {
            this.x += x
            this.y += y
        }?.let { dot ->
            battlefield.value?.dots?.firstOrNull { other ->
                other.run {
                    Physics.distance(
                        dot,
                        Coordinate(this.x, this.y)
                    ) < 42.toPx() && battlefield.value?.startDotArrow != this
                }
            }?.let { focused ->
                focused.focus = true
                if (dotExitDrag && battlefield.value?.startDotArrow?.labelDot == focused.labelDot && battlefield.value?.reinforcements?.add(
                        focused
                    ) == true
                ) {
                    vibrator()
                } else if (dotExitDrag) {
                    battlefield.value?.reinforcements?.remove(focused)
                    vibrator()
                }
                dotExitDrag = false
            } ?: run { dotExitDrag = true }

            if (dotExitDrag) {
                battlefield.value?.dots?.forEach { it.focus = false }
            }
        }
    }

    /**
     * toAssault reads focus, startDotArrow and reinforcements, so it must run before they are
     * cleared.
     */
    fun dragEnd() {
        toAssault()
        battlefield.value?.dots?.forEach { it.focus = false }
        battlefield.value?.reinforcements?.removeAll { true }
        battlefield.value?.endCoordinateArrow = null
        battlefield.value?.startDotArrow = null
    }

    /**
     * Also counts steps marked remove but not yet pruned; on an exception it answers true, so
     * callers add no step.
     */
    private fun checkDotAttacking(dot: Dot): Boolean {
        return try {
            playerSteps.any { playerStep ->
                playerStep.dot1 == dot
            }
        } catch (ex: Exception) {
            true
        }
    }

    /**
     * The first focused dot is the target and is dropped from reinforcements. The start dot and
     * each reinforcement launch a step at currentTick if they are idle and hold soldiers. The
     * first player step turns off the finger hint.
     */
    private fun toAssault() {
        battlefield.value?.dots?.firstOrNull { dot -> dot.focus }?.let { dotTarget ->
            battlefield.value?.reinforcements?.remove(dotTarget)
            val start = battlefield.value?.startDotArrow
            if (start != null && !checkDotAttacking(start) && start.soldiers.isNotEmpty()) {
                val playerStep =
                    PlayerStep(
                        startTime = currentTick,
                        dot1 = start,
                        dot2 = dotTarget
                    )

                playerStep.vibrator = {
                    vibrator()
                }
                playerSteps.add(playerStep)
                battlefield.value?.animateFingerMovement = false
            }

            battlefield.value?.reinforcements?.forEach { dotStart ->
                if (!checkDotAttacking(dotStart) && dotStart.soldiers.isNotEmpty()) {
                    val playerStep = PlayerStep(
                        startTime = currentTick,
                        dot1 = dotStart,
                        dot2 = dotTarget
                    )

                    playerStep.vibrator = {
                        vibrator()
                    }
                    playerSteps.add(playerStep)
                }
            }
        }
    }

    /**
     * Rereads the stored AppData, raises its level and adds coins, then records newCoins, which
     * also marks the reward as granted; the level field keeps the battle's level.
     */
    private fun moveWonNextLevel(addCoins: Long = 100) {
        val cache = Cache(AppData::class.java, getApplication())
        val data = cache.cache ?: AppData()
        data.run {
            level += 1
            coins += addCoins
        }
        battlefield.value?.newCoins = addCoins
        cache.save(data)
    }

    /**
     * A loss pays a fixed 100 coins and leaves the stored level unchanged.
     */
    private fun moveLosingBackLevel() {
        val cache = Cache(AppData::class.java, getApplication())
        val data = cache.cache ?: AppData()
        data.run {
            coins += 100
        }
        battlefield.value?.newCoins = 100
        cache.save(data)
    }

    /**
     * Adds three times newCoins on top of what was already saved, so 112 saved becomes 448 in
     * total for the battle, then sets x3 and redraws.
     */
    fun coinX3() {
        val addCoins = (battlefield.value?.newCoins ?: 0L) * 3
        val cache = Cache(AppData::class.java, getApplication())
        val data = cache.cache ?: AppData()
        data.run {
            coins += addCoins
        }
        cache.save(data)
        battlefield.value?.x3 = true
        viewChange()
    }

    fun onSetSize(sw: Float, sh: Float) {
        initSize(sw, sh)
    }

    fun onDragStart(x: Float, y: Float) {
        dragStart(x, y)
    }

    fun onDragEnd() {
        dragEnd()
    }

    /**
     * Runs function at once unless ads are on, level + 1 is a multiple of 17 (level 16, 33, …) and
     * an interstitial is ready; in that case function waits until the ad closes.
     */
    fun showInterstitial(function: () -> Unit) {
        if (disableAds) return function()
        if ((level + 1) % 17 == 0 && IronSource.isInterstitialReady()) {
            IronSource.showInterstitial()
            screenFinishPostInterstitial = function
        } else {
            function()
        }
    }

    fun showReview(activity: ComponentActivity) {
        // Prompts at level 1 or when level + 1 is a multiple of 3 (levels 2, 5, 8, …), once
        // reviewInfo has loaded; the result is only printed.
        if ((level == 1 || (level + 1) % 3 == 0) && reviewInfo != null) handler.post {
            val flow = manager.launchReviewFlow(activity, reviewInfo!!)
            flow.addOnCompleteListener { task ->
                println(
                    "============---=========" +
                            " " + task.exception + "== " + task.isSuccessful
                )
            }
        }
    }

    /**
     * Without ads, grants x3 at once; otherwise shows the rewarded video whose onAdRewarded
     * callback grants it, or shows a toast when no video is available.
     */
    fun onClickX3() {
        if (disableAds) {
            coinX3()
            return
        }
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo()
        } else {
            Toast.makeText(
                getApplication(),
                getApplication<Application>().getString(R.string.failed_load_ads),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun hideExitDialog() {
        battlefield.value?.visibleDlgExit = false
        viewChange()
    }

    fun backPressed() {
        battlefield.value?.visibleDlgExit = true
        viewChange()
    }

    fun onResume(componentActivity: ComponentActivity) {
        IronSource.onResume(componentActivity)
    }

    fun onPause(componentActivity: ComponentActivity) {
        IronSource.onPause(componentActivity)
    }

    /**
     * Detaches the global listeners, which capture this view model.
     */
    fun onDestroy() {
        IronSource.setLevelPlayInterstitialListener(null)
        IronSource.setLevelPlayRewardedVideoListener(null)
    }

    /**
     * Both loops exit after their current pass.
     */
    override fun onCleared() {
        threadOn = false
    }
}
