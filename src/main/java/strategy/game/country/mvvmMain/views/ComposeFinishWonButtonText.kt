/*
 * Renders the decline label for the winning finish screen as an uppercased string resource in
 * extra-bold 16sp text, for use inside a Row.
 */
package strategy.game.country.mvvmMain.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import strategy.game.country.R

@Composable
fun RowScope.ComposeFinishWonButtonText() {

    // The colour is a hard-coded literal rather than a theme value, so it does not change with the
    // app theme.
    Text(
        text = stringResource(R.string.no_thanks).uppercase(),
        fontWeight = FontWeight.ExtraBold,
        fontSize = 16.sp,
        color = Color(0xFFBDBDBD)
    )
}
