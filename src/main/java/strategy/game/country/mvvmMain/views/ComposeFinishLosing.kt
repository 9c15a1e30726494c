/*
 * Draws the screen shown after a lost battle: a gradient background that fades in, a sad image, a
 * "you lose" panel with a reward line and a continue button, and a coin counter card in the
 * top-right corner. FinishLosing owns the fade and hosts CardCoins, which counts the coin total up
 * from the battlefield's current coins by its new coins. Both start their timed changes from
 * LaunchedEffect blocks keyed on Unit, so each delay runs once when the composable enters
 * composition and is not restarted by recomposition. The continue button goes through the view
 * model's interstitial call before reaching the action callback.
 */
package strategy.game.country.mvvmMain.views

import android.content.res.Configuration.UI_MODE_NIGHT_YES
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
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
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.delay

import strategy.game.country.R
import strategy.game.country.mvvmMain.models.Battlefield
import strategy.game.country.mvvmMain.viewModels.MainViewModel
import strategy.game.country.ui.theme.StrategyTheme
import strategy.game.country.ui.theme.black1
import strategy.game.country.ui.theme.blue
import strategy.game.country.ui.theme.green

@Composable
fun FinishLosing(battlefield: Battlefield?, alp: Float = 0f, action: MainAction? = null, viewModel: MainViewModel? = null) {

    // Starts at alp (0 by default, fully transparent) and is remembered, so recomposition keeps
    // the current target; alpha then animates toward it with the default spec.
    var targetAlpha by remember { mutableStateOf(alp) }
    val alpha = animateFloatAsState(targetAlpha).value

    Box(modifier = Modifier
        .fillMaxSize()
        .alpha(alpha)
        .background(Brush.verticalGradient(listOf(Color(0xFF6F6F6F), Color(0xFF829168))))) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(top = 12.dp, end = 12.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End
        ) {
            // The counter gets its own full-size column aligned top-end, so it sits in the corner
            // regardless of the centred content below.
            CardCoins(battlefield, action)
        }
        Column(
            modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_sad_los),
                contentDescription = "",
                modifier = Modifier.size(218.dp)
            )
            // Empty box used only as a 48dp vertical gap.
            Box(modifier = Modifier.size(48.dp))
            // Stacks the panel image and the column on top of it; both are 324dp wide, so the
            // centred text lines up with the image.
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
                        text = stringResource(id = R.string.you_lose).uppercase(),
                        modifier = Modifier.padding(top = 18.dp),
                        color = black1,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Box(modifier = Modifier.wrapContentSize()) {
                        Row(
                            modifier = Modifier.padding(
                                start = 12.dp,
                                top = 5.dp,
                                end = 12.dp,
                                bottom = 6.dp
                            ),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The reward text is a literal and does not read battlefield.
                            Text(
                                text = "+100",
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
                    }
                    Box(modifier = Modifier.size(14.dp))
                    // If viewModel is null, the click does nothing, including the action.
                    // onBackResultOk is passed to showInterstitial as its callback, so it runs
                    // only when that call invokes it.
                    Button(
                        onClick = { viewModel?.showInterstitial { action?.onBackResultOk() } },
                        modifier = Modifier
                            .wrapContentSize()
                            .height(48.dp),
                        shape = RoundedCornerShape(15.dp),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = green,
                            contentColor = Color.White
                        )
                    ) {
                        ComposeFinishLosingContinueButtonText()
                    }
                }
            }
        }
    }

    // After 500 ms the target becomes 1, starting the fade-in from alp.
    LaunchedEffect(key1 = Unit) {
        delay(500)
        targetAlpha = 1f
    }
}

@Composable
fun CardCoins(battlefield: Battlefield?,  action: MainAction?) {
    // Size and scale are raised together while coins count up and are set back by the coins
    // animation's finishedListener.
    var targetSize by remember { mutableStateOf(18f) }
    val size = animateFloatAsState(targetSize, animationSpec = tween(240)).value
    var plus by remember { mutableStateOf("") }

    var targetScale by remember { mutableStateOf(1f) }
    val scale = animateFloatAsState(targetScale, animationSpec = tween(240)).value

    // Starts from the battlefield's current coins, or 0 when battlefield or coins is null. It is
    // remembered, so later battlefield values do not reset it.
    var targetCoins by remember { mutableStateOf(battlefield?.coins?.toFloat() ?: 0f) }
    // The duration grows with the reward: 240 ms plus newCoins as milliseconds, so newCoins 100
    // gives 340 ms. The listener runs when the animation finishes. It restores the normal size and
    // scale, clears the plus sign, and calls finishPostX3 when x3 is set.
    val coins: Float = animateFloatAsState(targetCoins,
        animationSpec = tween(240 + (battlefield?.newCoins ?: 0)
            .toInt()), finishedListener = {
        targetScale = 1f
        targetSize = 18f
        plus = ""
        if (battlefield?.x3 == true)
            action?.finishPostX3()
    }).value

    Card(modifier = Modifier.wrapContentSize(),
        shape = RoundedCornerShape(18.dp),
        backgroundColor = Color.White,
        elevation = 16.dp) {
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 6.dp, end = 12.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
        ) {
            // The prefix is shown before the truncated value. For example, plus " +" and coins
            // 150.6 give " +150". It is empty before the count-up and after it finishes.
            Text(
                text = "${plus}${coins.toInt()}",
                modifier = Modifier
                    .padding(end = 8.dp)
                    .scale(scale),
                color = black1,
                fontSize = size.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Image(
                painter = painterResource(id = R.drawable.ic_money_2),
                contentDescription = "",
                modifier = Modifier.size(24.dp)
            )
        }
    }

    // After 1300 ms the text is enlarged and the target is raised by newCoins, which starts the
    // tween defined above.
    LaunchedEffect(key1 = Unit) {
        delay(1300)
        targetScale = 1.07f
        targetSize = 23f
        plus = " +"
        targetCoins += (battlefield?.newCoins ?: 0)
    }
    // With the x3 bonus the tripled reward is added right away, without the delay
    battlefield?.apply { if (x3)
        LaunchedEffect(key1 = Unit) {
            targetScale = 1.07f
            targetSize = 23f
            plus = " +"
            targetCoins += ((battlefield?.newCoins ?: 0) * 3)
        }
    }
}

/**
 * The theme is given no content, so the preview renders an empty screen.
 */
@Preview(name = "DefaultPreviewNight", uiMode = UI_MODE_NIGHT_YES)
@Composable
fun DefaultPreviewNight() {
    StrategyTheme {
    }
}
