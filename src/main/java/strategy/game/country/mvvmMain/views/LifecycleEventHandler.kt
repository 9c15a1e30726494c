/*
 * Passes every lifecycle event to the callback held in the State at that moment. The callback can
 * then be replaced without registering the observer again.
 */
package strategy.game.country.mvvmMain.views

import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleEventHandler(
    private val eventHandler: State<(LifecycleOwner, Lifecycle.Event) -> Unit>
) : LifecycleEventObserver {
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        eventHandler.value(owner, event)
    }
}
