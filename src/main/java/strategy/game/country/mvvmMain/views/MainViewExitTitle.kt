/*
 * Renders the bold exit-dialog title, taking both its text and its colour from resources so both
 * follow the app's resource configuration.
 */
package strategy.game.country.mvvmMain.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import strategy.game.country.R

@Composable
fun MainViewExitTitle() {

    Text(
        text = stringResource(id = R.string.exit),
        color = colorResource(id = R.color.title),
        fontSize = 19.sp,
        fontWeight = FontWeight.Bold
    )
}
