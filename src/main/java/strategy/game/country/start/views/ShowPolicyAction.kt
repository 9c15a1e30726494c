package strategy.game.country.start.views

import androidx.compose.runtime.MutableState

/**
 * Closes the menu and shows the privacy policy
 */
internal class ShowPolicyAction(private val expanded: MutableState<Boolean>, private val showPolicy: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Clearing expanded keeps the menu from staying open behind the policy.
        expanded.value = false
        showPolicy.value = true
    }
}
