/*
 * Adds each drag step's delta to two shared offset states and passes the same delta to the view
 * model's arrowMove. An instance serves as the drag callback that takes a pointer change and its
 * delta.
 */
package strategy.game.country.mvvmMain.views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.consumeAllChanges
import strategy.game.country.mvvmMain.viewModels.MainViewModel

class DragMoveHandler(
    private val viewModel: MainViewModel?,
    private val offsetX: MutableState<Float>,
    private val offsetY: MutableState<Float>
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        // Consumes the change so other pointer handlers see this drag step as already handled.
        change.consumeAllChanges()
        if (dragAmount != Offset.Unspecified) {
            // Offsets accumulate: a delta of (4, -2) moves (10, 10) to (14, 8).
            offsetX.value = offsetX.value + dragAmount.x
            offsetY.value = offsetY.value + dragAmount.y

            viewModel?.arrowMove(x = dragAmount.x, y = dragAmount.y)
        }
    }
}
