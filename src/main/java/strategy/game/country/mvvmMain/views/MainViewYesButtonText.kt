/*
 * Renders the uppercased "yes" button label in extra-bold 14sp theme green, for use inside a Row.
 */
package strategy.game.country.mvvmMain.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import strategy.game.country.R
import strategy.game.country.ui.theme.green

@Composable
fun RowScope.MainViewYesButtonText() {

    // The styling is identical to MainViewNoButtonText, so a change here should be mirrored there
    // to keep the pair consistent.
    Text(
        text = stringResource(id = R.string.yes).uppercase(),
        color = green,
        fontSize = 14.sp,
        fontWeight = FontWeight.ExtraBold
    )
}
