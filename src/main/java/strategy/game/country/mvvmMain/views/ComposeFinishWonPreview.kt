package strategy.game.country.mvvmMain.views

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import strategy.game.country.mvvmMain.models.DataProvider
import strategy.game.country.start.models.AppData

@Composable
@Preview
fun ComposeFinishWonPreview() {

    // Preview-only battlefield built from fixed 1000f, 1000f arguments and a default AppData.
    val battlefield = DataProvider.create(1000f, 1000f, AppData())

    FinishWon(battlefield, 1f)
}
