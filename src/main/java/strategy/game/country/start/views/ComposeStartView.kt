/*
 * Builds the start screen over a grey-to-green gradient: a menu with the policy and the terms, the
 * coin card, the level, three upgrade cards, and two buttons that call onPlay and onDisableAds.
 * StartScreen wires this to the activity. It gets the StartViewModel and starts the battle through
 * an activity-result launcher, so a RESULT_OK reloads the model. It also tells the model about
 * ON_DESTROY and sends Back to the StartListener. BuildView reads every value from the model's
 * LiveData with a fallback, so it also composes with no model. The policy and terms pages open
 * from a LaunchedEffect keyed on two flags, not straight from the menu click.
 */
package strategy.game.country.start.views

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import strategy.game.country.R
import strategy.game.country.start.models.StartViewModel
import strategy.game.country.ui.theme.black1
import strategy.game.country.ui.theme.green

@Composable
fun StartScreen() {
    // viewModel() scopes the model to the current ViewModelStoreOwner, so recompositions and
    // configuration changes reuse the same instance.
    val model: StartViewModel = viewModel()
    // A hard cast: the screen must be hosted in a ComponentActivity, or composition throws
    // ClassCastException.
    val activity = LocalContext.current as ComponentActivity
    // A soft cast: when the host is not a StartListener, listener is null and the Back handler
    // below calls nothing.
    val listener = LocalContext.current as? StartListener
    // A battle that ends with RESULT_OK has saved coins and level: reload them.
    val launcher = rememberLauncherForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) model.onResult()
    }

    // rememberUpdatedState keeps the newest handler lambda in a State. The observer is given that
    // State, not the lambda, so it reaches the current handler without being registered again.
    val eventHandler = rememberUpdatedState<(LifecycleOwner, Lifecycle.Event) -> Unit> { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) model.destroy()
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner. If the owner changes, the observer is removed from the old
    // lifecycle and added to the new one, and onDispose also removes it when the screen leaves the
    // composition.
    DisposableEffect(lifecycleOwner) {
        val observer = EventHandlerObserver(eventHandler)
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // While this screen is composed, Back goes to the listener instead of the default back
    // handling.
    BackHandler { listener?.finishStartActivity() }

    // The launcher is passed to the model with onPlay, so the battle is started for a result and
    // the callback above sees its result code.
    BuildView(
        model = model,
        onPlay = { model.startGame(launcher, activity) },
        onDisableAds = { model.onDisableAds(activity) }
    )
}

@Composable
fun BuildView(model: StartViewModel? = null, onPlay: () -> Unit = {}, onDisableAds: () -> Unit = {}) {
    // The fallbacks, 0 coins and level 1, apply while a LiveData holds null and whenever model is
    // null, as in a preview.
    val coins = model?.coins?.observeAsState()?.value ?: 0L
    val level = model?.level?.observeAsState()?.value ?: 1
    val context = LocalContext.current
    // The menu's open state and the two one-shot page requests below survive recomposition, but
    // are lost when the screen leaves the composition.
    val expanded = remember { mutableStateOf(false) }
    val showPolicy = remember { mutableStateOf(false) }
    val showTos = remember { mutableStateOf(false) }

    // Keyed on both flags. When one is set to true, the effect restarts, opens that page through
    // the model with this screen's context, and resets both flags to false. That reset restarts it
    // once more, this time with nothing to do.
    LaunchedEffect(showPolicy.value, showTos.value) {
        if (showPolicy.value) model?.showPolicy(context)
        if (showTos.value) model?.showTos(context)
        showPolicy.value = false
        showTos.value = false
    }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(Brush.verticalGradient(listOf(Color(0xFF6F6F6F), Color(0xFF829168))))) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp, start = 4.dp, end = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box {
                // The menu icon is a text glyph; a click only opens the dropdown anchored in this
                // Box.
                IconButton(onClick = { expanded.value = true }) {
                    Text(text = "⋮", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                }
                // Tapping outside closes the menu without setting either flag.
                DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                    // Each menu action gets the expanded state and its own request flag, which the
                    // effect above watches.
                    DropdownMenuItem(onClick = ShowPolicyAction(expanded, showPolicy), content = ComposableSingletons.privacyPolicyMenuItemContent)
                    DropdownMenuItem(onClick = ShowTosAction(expanded, showTos), content = ComposableSingletons.termsOfUseMenuItemContent)
                }
            }
            StartCardCoins(coins, model)
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 12.dp, end = 12.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The level is passed as the format argument of R.string.level.
            Text(
                text = stringResource(R.string.level, level),
                color = Color.White,
                fontSize = 28.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Box(modifier = Modifier.size(24.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Every card gets the same coin balance, so each price button is enabled from the
                // current coins; the purchase itself is left to the model's method.
                UpgradeCard(
                    title = stringResource(R.string.units_start),
                    value = "${model?.unitsStart?.observeAsState()?.value ?: 0}",
                    lvl = model?.unitsStartLvl?.observeAsState()?.value ?: 1L,
                    price = model?.unitsStartPrice?.observeAsState()?.value ?: 0L,
                    coins = coins,
                    onBuy = { model?.onNewUnitsStart() }
                )
                // Formatted to two decimals with the device's default locale, so the decimal
                // separator follows that locale.
                UpgradeCard(
                    title = stringResource(R.string.units_per_second),
                    value = "%.2f".format(model?.unitsPerSecond?.observeAsState()?.value ?: 0f),
                    lvl = model?.unitsPerSecondLvl?.observeAsState()?.value ?: 1L,
                    price = model?.unitsPerSecondPrice?.observeAsState()?.value ?: 0L,
                    coins = coins,
                    onBuy = { model?.onNewUnitsPerSecond() }
                )
                UpgradeCard(
                    title = stringResource(R.string.coin_per_hour),
                    value = "${model?.coinPerHour?.observeAsState()?.value ?: 0}",
                    lvl = model?.coinPerHourLvl?.observeAsState()?.value ?: 1L,
                    price = model?.coinPerHourPrice?.observeAsState()?.value ?: 0L,
                    coins = coins,
                    onBuy = { model?.onNewCoinPerHour() }
                )
            }
            Box(modifier = Modifier.size(32.dp))
            Button(
                onClick = onPlay,
                modifier = Modifier.height(56.dp),
                shape = RoundedCornerShape(15.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = green, contentColor = Color.White),
                content = ComposableSingletons.tapToPlayButtonContent
            )
            Box(modifier = Modifier.size(16.dp))
            Button(
                onClick = onDisableAds,
                shape = RoundedCornerShape(15.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = Color.White),
                content = ComposableSingletons.turnOffAdvertisingButtonContent
            )
        }
    }
}

@Composable
private fun StartCardCoins(coins: Long, model: StartViewModel?) {
    // While animateCardCoin is true the card grows and shrinks once, then the model is told.
    val animate = model?.animateCardCoin?.observeAsState()?.value == true
    var grow by remember { mutableStateOf(false) }
    // tween(240) matches the 240 ms delays below, so each phase reaches its target before the next
    // one starts: the scale goes from 1 to 1.2 and back in about 480 ms.
    val scale by animateFloatAsState(if (grow) 1.2f else 1f, animationSpec = tween(240))
    // Keyed on the flag, so the pulse runs once for each change to true and does not repeat while
    // the flag stays true.
    LaunchedEffect(animate) {
        if (animate) {
            grow = true
            delay(240)
            grow = false
            delay(240)
            // The model is told only after both phases, about 480 ms after the flag turned true.
            model?.animateCoinAddedEnd()
        }
    }
    // scale draws the card larger without changing its layout size, so the row around it does not
    // move.
    Card(modifier = Modifier.scale(scale), shape = RoundedCornerShape(18.dp), backgroundColor = Color.White, elevation = 16.dp) {
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 6.dp, end = 12.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "$coins",
                modifier = Modifier.padding(end = 8.dp),
                color = black1,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Image(painter = painterResource(id = R.drawable.ic_money_2), contentDescription = "", modifier = Modifier.size(24.dp))
        }
    }
}

/**
 * One upgrade: a fixed 100 by 170 dp card with a title, the current value, the level and a price
 * button. It holds no state and leaves the purchase to onBuy.
 */
@Composable
private fun UpgradeCard(title: String, value: String, lvl: Long, price: Long, coins: Long, onBuy: () -> Unit) {
    Card(modifier = Modifier.size(width = 100.dp, height = 170.dp), shape = RoundedCornerShape(12.dp), backgroundColor = Color.White, elevation = 8.dp) {
        // SpaceBetween spreads the four children over the card's fixed height, so the title sits
        // at the top and the button at the bottom.
        Column(
            modifier = Modifier.padding(6.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = title, color = black1, fontSize = 12.sp, textAlign = TextAlign.Center)
            Text(text = value, color = black1, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            Text(text = stringResource(R.string.level_short, lvl), color = Color(0xff5f5f5f), fontSize = 12.sp)
            // A purchase is possible only while the coins cover its price.
            Button(
                onClick = onBuy,
                enabled = coins >= price,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = green, contentColor = Color.White)
            ) {
                // The price and the coin icon share the button's row; when disabled, the button
                // takes the default disabled colours of buttonColors.
                Text(text = "$price", fontWeight = FontWeight.Bold, modifier = Modifier.padding(end = 4.dp))
                Image(painter = painterResource(id = R.drawable.ic_money_2), contentDescription = "", modifier = Modifier.size(16.dp))
            }
        }
    }
}
