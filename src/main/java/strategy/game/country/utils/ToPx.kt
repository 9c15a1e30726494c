package strategy.game.country.utils

import android.content.res.Resources

/**
 * dp to px with the display density.
 */
fun toPx(value: Int): Float = value.toFloat().toPx()

@JvmName("intToPx")
fun Int.toPx(): Float = toPx(this)

fun Float.toPx(): Float = this * Resources.getSystem().displayMetrics.density
