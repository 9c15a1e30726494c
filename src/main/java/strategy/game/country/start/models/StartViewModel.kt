/*
 * Backs the start screen: it loads saved progress from a cache of AppData, exposes each value as
 * LiveData, and handles upgrades paid in coins plus a one-time in-app purchase through the Play
 * Billing client. Every mutating call reads the cached AppData, changes it, saves it back and then
 * pushes the new values into the LiveData, so the cache stays the source of truth. On creation it
 * credits coins earned per hour since the last credit, then connects billing. Once setup succeeds
 * the product details are queried and stored for the purchase flow, and purchase updates
 * acknowledge the purchase and record the disable_ads flag in the cache.
 */
package strategy.game.country.start.models

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.querySkuDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import strategy.game.country.mvvmMain.MainActivity
import strategy.game.country.utils.Cache
import strategy.game.country.utils.showChromeTab

class StartViewModel(app: Application) : AndroidViewModel(app), BillingClientStateListener {

    /**
     * Each method below rereads AppData from this cache instead of holding a copy in memory.
     */
    private val cache = Cache(AppData::class.java, app)

    val coins: MutableLiveData<Long> by lazy { MutableLiveData<Long>() }
    val level: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    val unitsPerSecond: MutableLiveData<Float> by lazy { MutableLiveData<Float>() }
    val unitsStart: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }
    val coinPerHour: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    val unitsPerSecondPrice: MutableLiveData<Long> by lazy { MutableLiveData<Long>() }
    val unitsStartPrice: MutableLiveData<Long> by lazy { MutableLiveData<Long>() }
    val coinPerHourPrice: MutableLiveData<Long> by lazy { MutableLiveData<Long>() }

    /**
     * Raised to true on creation and after each upgrade, and lowered by animateCoinAddedEnd.
     */
    val animateCardCoin: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    val unitsStartLvl: MutableLiveData<Long> by lazy { MutableLiveData<Long>() }
    val coinPerHourLvl: MutableLiveData<Long> by lazy { MutableLiveData<Long>() }
    val unitsPerSecondLvl: MutableLiveData<Long> by lazy { MutableLiveData<Long>() }

    private var billingClient: BillingClient
    /**
     * Stays null until querySkuDetails completes after a successful billing setup; gotoDisableAds
     * reads it.
     */
    var skuDetailsList: List<SkuDetails>? = null
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                purchases?.forEach {
                    viewModelScope.launch {
                        handlePurchase(it)
                    }
                }
                // Runs right after launching the acknowledgements without waiting for them; the
                // flag depends only on purchase state.
                updatePurchases(purchases)
            }
        }


    init {
        // Built before the cache is read but connected only at the end of init, so setup callbacks
        // find the LiveData already filled.
        billingClient = BillingClient.newBuilder(app)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()


        var appData = cache.getCache()

        // A missing cache falls back to a default AppData; every method that reads the cache uses
        // the same fallback.
        if (appData == null) appData = AppData()

        // Runs before the LiveData are filled so the coins shown already include the hourly
        // credit.
        checkPlusCoinPerHour(appData)

        coins.value = appData.coins

        level.value = appData.level
        unitsPerSecond.value = appData.unitsPerSecond
        unitsStart.value = appData.unitsStart
        coinPerHour.value = appData.coinPerHour

        unitsPerSecondPrice.value = appData.unitsPerSecondPrice
        unitsStartPrice.value = appData.unitsStartPrice
        coinPerHourPrice.value = appData.coinPerHourPrice

        unitsStartLvl.value = appData.unitsStartLvl
        coinPerHourLvl.value = appData.coinPerHourLvl
        unitsPerSecondLvl.value = appData.unitsPerSecondLvl

        animateCardCoin.value = true

        billingClient.startConnection(this)
    }


    private fun updatePurchases(purchases: List<Purchase>?) {
        // True only if some purchase has disable_ads as its first SKU and is PURCHASED; a null or
        // empty list, or a pending purchase, yields false and writes false to the cache.
        var disableAds = purchases?.firstOrNull {
            it.skus.first() == "disable_ads" && it.purchaseState == Purchase.PurchaseState.PURCHASED
        } != null

        var appData = cache.getCache()

        if (appData == null) appData = AppData()

        appData.disableAds = disableAds

        cache.save(appData)
    }

    private suspend fun handlePurchase(purchase: Purchase?) {
        if (purchase?.skus?.first() == "disable_ads") {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // Acknowledges only once, skipping purchases already acknowledged; the suspending
                // call runs on the IO dispatcher.
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                    withContext(Dispatchers.IO) {
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams.build())
                    }
                }
            }
        }
    }

    /**
     * Reloads every value from the cache to refresh the screen, without crediting hourly coins.
     */
    fun activityResult() {

        var appData = cache.getCache()

        if (appData == null) appData = AppData()

        coins.value = appData.coins
        level.value = appData.level
        unitsPerSecond.value = appData.unitsPerSecond
        unitsStart.value = appData.unitsStart
        coinPerHour.value = appData.coinPerHour

        unitsPerSecondPrice.value = appData.unitsPerSecondPrice
        unitsStartPrice.value = appData.unitsStartPrice
        coinPerHourPrice.value = appData.coinPerHourPrice

        unitsStartLvl.value = appData.unitsStartLvl
        coinPerHourLvl.value = appData.coinPerHourLvl
        unitsPerSecondLvl.value = appData.unitsPerSecondLvl
    }

    fun newUnitsStart() {
        var appData = cache.getCache()

        if (appData == null) appData = AppData()
        // Charges the current price, then raises it by 95: a level bought at 200 makes the next
        // one cost 295.
        appData.coins -= appData.unitsStartPrice
        appData.unitsStartPrice += 95
        appData.unitsStart += 1
        appData.unitsStartLvl += 1

        cache.save(appData)
        coins.value = appData.coins
        unitsStart.value = appData.unitsStart
        unitsStartPrice.value = appData.unitsStartPrice
        unitsStartLvl.value = appData.unitsStartLvl
    }

    fun newCoinPerHour() {
        var appData = cache.getCache()

        if (appData == null) appData = AppData()
        // Same pattern, with coinPerHour rising by 75 per level; 150 becomes 225, which
        // checkPlusCoinPerHour uses on the next creation.
        appData.coins -= appData.coinPerHourPrice
        appData.coinPerHourPrice += 95
        appData.coinPerHour += 75
        appData.coinPerHourLvl += 1

        cache.save(appData)
        coins.value = appData.coins
        coinPerHour.value = appData.coinPerHour
        coinPerHourPrice.value = appData.coinPerHourPrice
        coinPerHourLvl.value = appData.coinPerHourLvl
    }

    fun newUnitsPerSecond() {
        var appData = cache.getCache()

        if (appData == null) appData = AppData()
        appData.coins -= appData.unitsPerSecondPrice
        appData.unitsPerSecondPrice += 95
        // A Float step of 0.07 per level, so three levels on 1.0 give about 1.21 after float
        // rounding.
        appData.unitsPerSecond += 0.07f
        appData.unitsPerSecondLvl += 1

        cache.save(appData)
        coins.value = appData.coins
        unitsPerSecond.value = appData.unitsPerSecond
        unitsPerSecondPrice.value = appData.unitsPerSecondPrice
        unitsPerSecondLvl.value = appData.unitsPerSecondLvl
    }

    private fun checkPlusCoinPerHour(appData: AppData) {
        // Elapsed hours since the last credit as a Float; 90 minutes gives 1.5.
        val timeHours = (System.currentTimeMillis() - appData.lastCoinPerHour) / (1000f * 60f * 60f)
        var coins = timeHours * appData.coinPerHour

        // With coinPerHour 75 and 1.5 hours, 112.5 becomes 112 coins added and the timestamp is
        // reset, so the fraction is dropped. At one coin or less nothing is saved, so the elapsed
        // time keeps growing until a later creation.
        if (coins > 1) {
            appData.coins += coins.toLong()
            appData.lastCoinPerHour = System.currentTimeMillis()
            cache.save(appData)
        }
    }

    fun destroy() {
        try {
            // Ends the connection only when the client is ready; any exception is swallowed so
            // teardown always returns.
            if (billingClient.isReady) billingClient.endConnection()
        } catch (e: Exception) {
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Details are fetched only after a successful setup; otherwise skuDetailsList stays null.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            viewModelScope.launch {
                querySkuDetails()
            }
        }
    }

    override fun onBillingServiceDisconnected() {
    }

    private suspend fun querySkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add("disable_ads")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        // The suspending query runs on the IO dispatcher; a null list in the result is stored as
        // is.
        val skuDetailsResult = withContext(Dispatchers.IO) {
            billingClient.querySkuDetails(params.build())
        }
        skuDetailsList = skuDetailsResult.skuDetailsList
    }

    fun gotoDisableAds(activity: ComponentActivity) {
        // Without loaded details or a matching entry no billing flow starts; the outcome of a
        // started flow arrives in purchasesUpdatedListener.
        val skuDetails = skuDetailsList?.firstOrNull() { it.sku == "disable_ads" }
        skuDetails?.let {
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(it)
                .build()
            billingClient.launchBillingFlow(activity, flowParams)
        }
    }

    /**
     * Each on* handler wraps an upgrade and then raises animateCardCoin so observers react to the
     * changed coins.
     */
    fun onNewUnitsStart() {
        newUnitsStart()
        animateCardCoin.value = true
    }

    fun onNewCoinPerHour() {
        newCoinPerHour()
        animateCardCoin.value = true
    }

    fun onNewUnitsPerSecond() {
        newUnitsPerSecond()
        animateCardCoin.value = true
    }

    fun animateCoinAddedEnd() {
        animateCardCoin.value = false
    }

    fun onDisableAds(act: ComponentActivity) {
        this.gotoDisableAds(act)
    }

    fun onResult() {
        activityResult()
    }

    fun startGame(
        activityResult: ManagedActivityResultLauncher<Intent, ActivityResult>,
        activity: ComponentActivity
    ) {
        // Launches only when level holds a value, which init assigns from the cache or defaults.
        if (level.value != null) activityResult.launch(MainActivity.newInstance(activity))
    }

    fun showPolicy(context: Context) {
        // Opens the policy page in a custom tab through showChromeTab.
        showChromeTab(context, "http://game-publisher.example/strategy/policy")
    }

    fun showTos(context: Context) {
        showChromeTab(context, "http://game-publisher.example/strategy/tos")
    }
}
