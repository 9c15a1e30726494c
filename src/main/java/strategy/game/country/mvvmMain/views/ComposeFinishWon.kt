/*
 * Shows the win screen over a blue-to-green gradient: the coin card at the top right, then a cup,
 * a panel with the title, the coins just earned and an x3 button, and a text button to leave. The
 * whole screen starts at the alpha alp. Half a second after it is first composed, it animates to
 * fully opaque, and the review request is made at the start of that same effect. Every action goes
 * through the nullable viewModel and action, so with both null, as by default, the buttons do
 * nothing.
 */
package strategy.game.country.mvvmMain.views

import androidx.activity.ComponentActivity
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import strategy.game.country.R
import strategy.game.country.mvvmMain.models.Battlefield
import strategy.game.country.mvvmMain.viewModels.MainViewModel
import strategy.game.country.ui.theme.black1
import strategy.game.country.ui.theme.blue
import strategy.game.country.ui.theme.green

/**
 * alp only seeds the remembered alpha target, which the effect at the end then sets to 1.
 */
@Composable
fun FinishWon(battlefield: Battlefield?, alp: Float = 0f, action: MainAction? = null, viewModel: MainViewModel? = null) {

    // Fades in as FinishLosing does.
    var targetAlpha by remember { mutableStateOf(alp) }
    // animateFloatAsState eases from its current value to targetAlpha whenever that changes, so
    // setting it to 1 fades the screen in instead of switching it on.
    val alpha = animateFloatAsState(targetAlpha).value
    // Null when the composition's context is not a ComponentActivity; then the review call below
    // is skipped.
    val activity = LocalContext.current as? ComponentActivity

    // The alpha is set on the outer box, so the gradient and every child fade together.
    Box(modifier = Modifier
        .fillMaxSize()
        .alpha(alpha)
        .background(Brush.verticalGradient(listOf(Color(0xFF4F7A9E), Color(0xFF829168))))) {
        // This column fills the box but aligns its content to the top end, so the coin card sits
        // at the top right with 12 dp margins; the centered column is drawn after it, on top.
        Column(
            Modifier
                .fillMaxSize()
                .padding(top = 12.dp, end = 12.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End
        ) {
            CardCoins(battlefield, action)
        }
        Column(
            modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_win_cup),
                contentDescription = "",
                modifier = Modifier.size(218.dp)
            )
            Box(modifier = Modifier.size(48.dp))
            // The panel image and the column are stacked in this box. FillBounds stretches the
            // image to exactly 324 by 182 dp, and it serves as the background of the 324 dp wide
            // column drawn over it.
            Box() {
                Image(
                    painter = painterResource(id = R.drawable.ic_rectangle_12),
                    contentDescription = "",
                    modifier = Modifier.size(width = 324.dp, height = 182.dp),
                    contentScale = ContentScale.FillBounds
                )
                Column(
                    modifier = Modifier.width(324.dp),
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(id = R.string.you_won).uppercase(),
                        modifier = Modifier.padding(top = 18.dp),
                        color = black1,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Row(
                        modifier = Modifier.padding(start = 12.dp, top = 5.dp, end = 12.dp, bottom = 6.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The coins earned in this battle, read from battlefield.newCoins and
                        // shown with a plus sign.
                        Text(
                            text = "+${battlefield?.newCoins}",
                            modifier = Modifier.padding(end = 8.dp),
                            color = blue,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.W900
                        )
                        Image(
                            painter = painterResource(id = R.drawable.ic_money_2),
                            contentDescription = "",
                            modifier = Modifier.size(27.dp)
                        )
                    }
                    Box(modifier = Modifier.size(14.dp))
                    // Calls onClickX3 on the view model; with no view model the click is ignored.
                    Button(
                        onClick = { viewModel?.onClickX3() },
                        modifier = Modifier
                            .wrapContentSize()
                            .height(48.dp),
                        shape = RoundedCornerShape(15.dp),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = green,
                            contentColor = Color.White
                        )
                    ) {
                        Text(
                            text = stringResource(id = R.string.x3).uppercase(),
                            modifier = Modifier.padding(start = 8.dp, end = 8.dp, bottom = 2.dp),
                            fontSize = 16.sp,
                        )
                    }
                }
            }
            // onBackResultOk is not called directly. It is handed to showInterstitial as its
            // callback, so when it runs depends on that method; with no view model nothing
            // happens.
            TextButton(onClick = { viewModel?.showInterstitial { action?.onBackResultOk() } }) {
                ComposeFinishWonButtonText()
            }
        }
    }

    // The review is asked for once, when the screen is shown.
    LaunchedEffect(key1 = Unit) {
        activity?.let { viewModel?.showReview(it) }
        // The fade starts only after this 500 ms wait, which follows the review call.
        delay(500)
        targetAlpha = 1f
    }
}
