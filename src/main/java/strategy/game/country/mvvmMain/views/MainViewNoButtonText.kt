/*
 * Renders the uppercased "no" button label in extra-bold 14sp theme green, and its RowScope
 * receiver limits calls to inside a Row.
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
fun RowScope.MainViewNoButtonText() {

    // The styling matches MainViewYesButtonText exactly, so the two buttons appear as a pair.
    Text(
        text = stringResource(id = R.string.no).uppercase(),
        color = green,
        fontSize = 14.sp,
        fontWeight = FontWeight.ExtraBold
    )
}
