/*
 * Moves the shared offsets to the point where a drag begins and reports that point to the view
 * model. The offsets are overwritten here, while the move handler adds to them.
 */
package strategy.game.country.mvvmMain.views

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import strategy.game.country.mvvmMain.viewModels.MainViewModel

suspend fun handleDragStart(
    scope: PressGestureScope,
    viewModel: MainViewModel?,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
    offset: Offset
) {
    // An unspecified start point leaves the offsets and the view model unchanged.
    if (offset != Offset.Unspecified) {
        offsetX.value = offset.x
        offsetY.value = offset.y
        viewModel?.onDragStart(x = offset.x, y = offset.y)
    }
}
