package strategy.game.country.start.views

import androidx.compose.runtime.MutableState

/**
 * Closes the menu and shows the terms of use
 */
internal class ShowTosAction(private val expanded: MutableState<Boolean>, private val showTos: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Clearing expanded keeps the menu from staying open behind the terms.
        expanded.value = false
        showTos.value = true
    }
}
