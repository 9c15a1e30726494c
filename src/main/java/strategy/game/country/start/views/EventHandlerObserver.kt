/*
 * Adapts a Compose State that holds a lifecycle callback into a LifecycleEventObserver, so each
 * lifecycle event goes to whatever handler the state holds when the event arrives.
 */
package strategy.game.country.start.views

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Forwards lifecycle events to the current event handler
 */
internal class EventHandlerObserver(eventHandler: State<(LifecycleOwner, Lifecycle.Event) -> Unit>) :
    LifecycleEventObserver {
    /**
     * Delegating with by reads the State on every access, so a handler swapped in after the
     * observer is registered still receives the later events.
     */
    private val eventHandler by eventHandler

    /**
     * On State Changed
     */
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        eventHandler(owner, event)
    }
}
