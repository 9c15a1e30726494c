package strategy.game.country.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens url in a Custom Tab; from a context that is not an activity, in a new task.
 */
fun showChromeTab(context: Context, url: String) {
    val customTabsIntent = CustomTabsIntent.Builder().build()
    if (context !is Activity) customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    customTabsIntent.launchUrl(context, Uri.parse(url))
}
