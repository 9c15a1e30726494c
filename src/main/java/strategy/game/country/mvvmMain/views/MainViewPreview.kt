/*
 * Feeds the main view a battlefield built from fixed arguments and a default AppData, so it
 * renders without real game state.
 */
package strategy.game.country.mvvmMain.views

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import strategy.game.country.mvvmMain.models.DataProvider
import strategy.game.country.start.models.AppData

/**
 * Code usable for Compose Preview
 * */
@Preview
@Composable
fun MainViewPreview() {

    val battlefield = DataProvider.create(1000f, 1000f, AppData())

    BuildView(battlefield, true)
}
