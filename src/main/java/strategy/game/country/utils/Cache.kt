package strategy.game.country.utils

import android.content.Context
import com.google.gson.Gson

/**
 * Keeps one value of clazz as JSON in the app's SharedPreferences.
 */
class Cache<T>(private val clazz: Class<T>, context: Context) {

    private val preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE)

    // The saved value, or null when none was saved.
    @get:JvmName("cacheValue")
    val cache: T?
        get() = getCache()

    fun getCache(): T? = preferences.getString(clazz.name, null)?.let { Gson().fromJson(it, clazz) }

    fun save(data: T) {
        preferences.edit().putString(clazz.name, Gson().toJson(data)).apply()
    }
}
