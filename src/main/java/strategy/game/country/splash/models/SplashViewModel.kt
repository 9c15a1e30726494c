/*
 * Reads the policy consent from the cached AppData into LiveData, and on commit stores it and
 * publishes true.
 */
package strategy.game.country.splash.models

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import strategy.game.country.start.models.AppData
import strategy.game.country.utils.Cache

/**
 * Knows whether the player has accepted the policy, and saves the consent.
 */
class SplashViewModel(app: Application) : AndroidViewModel(app) {

    private val cache = Cache(AppData::class.java, app)

    /**
     * Built lazily, and false when nothing is cached.
     */
    val policy: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>(cache.cache?.policy ?: false) }

    fun commitPolicy() {
        val data = cache.cache ?: AppData()
        data.policy = true
        cache.save(data)
        policy.value = true
    }
}
