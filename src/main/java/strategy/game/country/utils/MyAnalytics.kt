package strategy.game.country.utils

import android.content.Context
import android.util.Log

/**
 * Level events. No analytics service is used: they go to the Android log.
 */
class MyAnalytics(private val context: Context) {

    fun trackLevelDone(level: Int) {
        Log.i(TAG, "${context.packageName}: level $level done")
    }

    fun trackLevelLosing(level: Int) {
        Log.i(TAG, "${context.packageName}: level $level lost")
    }

    private companion object {
        const val TAG = "MyAnalytics"
    }
}
