/*
 * Renders the continue-button label for the losing finish screen from a string resource, and it
 * can only be called inside a Row because of its RowScope receiver.
 */
package strategy.game.country.mvvmMain.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import strategy.game.country.R

@Composable
fun RowScope.ComposeFinishLosingContinueButtonText() {

    // The localized string is uppercased at runtime, so the resource itself can stay in normal
    // case.
    Text(
        text = stringResource(R.string.continue_btn).uppercase(),
        modifier = Modifier.padding(start = 8.dp, end = 8.dp, bottom = 2.dp),
        fontSize = 16.sp,
    )
}
