/*
 * Renders the quit-confirmation message body from a string resource in normal-weight 15sp text.
 */
package strategy.game.country.mvvmMain.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import strategy.game.country.R

@Composable
fun MainViewQuitText() {

    // The 20sp line height adds spacing between lines when the message wraps.
    Text(
        text = stringResource(id = R.string.quit_the_game),
        fontSize = 15.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 20.sp
    )
}
