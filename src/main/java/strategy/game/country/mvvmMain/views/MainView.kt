/*
 * Builds the battle screen in Compose: MainScreen observes the view model's battlefield and change
 * LiveData and passes them to BuildView, which stacks the background canvas, a gesture layer with
 * drag arrows, a dot overlay canvas, a finger hint, an indicator bar, a finish overlay and an exit
 * dialog in one BoxWithConstraints. Pointer input flows into the view model through
 * handleDragStart, DragMoveHandler and onDragEnd, and its updates come back as new battlefield
 * state. Some composables write battlefield fields such as visibleDlgExit directly and then call
 * viewChange. Lifecycle pause, resume and destroy events reach the view model through
 * OnLifecycleEvent.
 */
package strategy.game.country.mvvmMain.views

import android.graphics.Paint
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import strategy.game.country.mvvmMain.models.Battlefield
import strategy.game.country.mvvmMain.models.Coordinate
import strategy.game.country.mvvmMain.models.Dot
import strategy.game.country.mvvmMain.models.LabelDot
import strategy.game.country.mvvmMain.viewModels.MainViewModel
import strategy.game.country.ui.theme.black1
import strategy.game.country.ui.theme.black2
import strategy.game.country.ui.theme.silver
import strategy.game.country.ui.theme.StrategyTheme
import strategy.game.country.utils.toPx
import strategy.game.country.R
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun MainScreen() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same model
    // survives recomposition and is shared with every callback below.
    val model: MainViewModel = viewModel()
    val battlefield by model.battlefield.observeAsState()
    val change by model.change.observeAsState()
    BuildView(battlefield, change, model)
}

@Composable
fun BuildView(
    battlefield : Battlefield?,
    change : Boolean?,
    viewModel : MainViewModel? = null) {
    // Both casts give null when the context is not of that type, so every call made through
    // activity or action is null-safe and is simply skipped in that case.
    val activity = (LocalContext.current as? ComponentActivity)
    val action = (LocalContext.current as? MainAction)
    // Pause and resume need the activity and are skipped without one; destroy only needs the view
    // model.
    OnLifecycleEvent { _ , event ->
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                activity?.let { viewModel?.onPause(it) }
            }
            Lifecycle.Event.ON_RESUME -> {
                activity?.let { viewModel?.onResume(it) }
            }
            Lifecycle.Event.ON_DESTROY -> {
                viewModel?.onDestroy()
            }
            else -> {}
        }
    }

    // Back presses are intercepted only while a battle is loaded and not finished; otherwise the
    // handler is disabled and back goes to the next dispatcher in line.
    BackHandler(
        enabled = (battlefield != null && battlefield.finished == false)
    ) {
        if(battlefield == null || battlefield.finished == true) action?.setResultOk()
        else {
            // While a battle runs, the back press is left to the view model instead of closing the
            // screen.
            viewModel?.backPressed()
        }
    }

    BoxWithConstraints(
        modifier = Modifier
            .background(black2)
            .fillMaxSize()
    ) {
        // Dp.value is the plain dp number, so the view model receives the screen size in dp, and
        // it does so on every recomposition of this scope.
        viewModel?.onSetSize(minWidth.value, minHeight.value)
        // painterResource is composable, so the painters for each dot and for the decor must be
        // built here during composition rather than inside the onDraw lambdas that use them.
        val paintMap = battlefield?.dots?.associateWith { painterResource(it.skin.resId) } ?: emptyMap()
        val paintDecor = battlefield?.decor?.let { painterResource(id = it.resId) }
        //back view
        Canvas(modifier = Modifier.fillMaxSize(), onDraw = DrawBattlefieldLayer(paintDecor, battlefield, paintMap))
        // Drag and Drop
        DragAndDrop(battlefield, viewModel)
        //move view
        Canvas(modifier = Modifier.fillMaxSize(), onDraw = DrawDotOverlay(battlefield))
        // Box children draw in declaration order, so the finger hint, indicator, finish overlay
        // and dialog all appear above both canvases and the gesture layer.
        FingerMovement(battlefield)
        IndicatorView(battlefield, maxWidth, maxHeight)
        FinishView(battlefield, maxWidth, maxHeight, action, viewModel)
        DialogExit(battlefield, action, viewModel)
    }
}

@Composable
fun DialogExit(
    battlefield: Battlefield?,
    action: MainAction?,
    viewModel: MainViewModel?
) {
    // The dialog is driven by the battlefield flag; both dismissing and pressing No clear the flag
    // on the shared object and then call viewChange so the view model can publish the change.
    if(battlefield?.visibleDlgExit == true) {
        AlertDialog(
            onDismissRequest = {
                battlefield.visibleDlgExit = false
                viewModel?.viewChange()
            },
            buttons = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = 12.dp, bottom = 18.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // The view model is torn down before the battle is left.
                    Button(
                        onClick = {
                            viewModel?.onDestroy()
                            action?.gameExit()
                        },
                        colors = ButtonDefaults.textButtonColors()
                    ) {
                        MainViewYesButtonText()
                    }
                    Button(
                        onClick = {
                            battlefield.visibleDlgExit = false
                            viewModel?.viewChange()
                        },
                        colors = ButtonDefaults.textButtonColors()
                    ) {
                        MainViewNoButtonText()
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            title = { MainViewExitTitle() },
            text = { MainViewQuitText() }
        )
    }
}

@Composable
fun FingerMovement(battlefield: Battlefield?) {
    // Leaving this branch removes the composable, which cancels the LaunchedEffect loop and drops
    // the remembered positions, visibility and scale.
    if(battlefield?.fingerStart != null && battlefield.fingerEnd != null && battlefield.animateFingerMovement == true) {
        val positionStart = battlefield.fingerStart
        // The first targets equal the start point, so the finger appears there without sliding in.
        var animateToX by remember { mutableStateOf(positionStart!!.x) }
        var animateToY by remember { mutableStateOf(positionStart!!.y) }
        var visibility by remember { mutableStateOf(true) }
        var scale by remember { mutableStateOf(1f) }
        val dx by animateFloatAsState(targetValue = animateToX, animationSpec = tween(700))
        val dy by animateFloatAsState(targetValue = animateToY, animationSpec = tween(700))
        val zoom by animateFloatAsState(targetValue = scale, animationSpec = tween(400))
        // Keyed on Unit, the sequence starts once per entry into the branch; each cycle rereads
        // fingerStart and fingerEnd. One cycle takes 700 + 700 + 700 + 600 = 2700 ms: shrink to
        // 0.72 (400 ms tween) at the start, glide to the end (700 ms), grow to 1.1, then hide
        // while it slides back.
        LaunchedEffect(Unit) {
            visibility = true
            scale = .72f
            delay(700)
            animateToX = battlefield.fingerEnd!!.x
            animateToY = battlefield.fingerEnd!!.y
            delay(700)
            scale = 1.1f
            delay(600)
            while (true) {
                visibility = false
                animateToX = battlefield.fingerStart!!.x
                animateToY = battlefield.fingerStart!!.y
                delay(700)
                visibility = true
                scale = .72f
                delay(700)
                animateToX = battlefield.fingerEnd!!.x
                animateToY = battlefield.fingerEnd!!.y
                delay(700)
                scale = 1.1f
                delay(600)
            }
        }
        if(visibility) Image(
            modifier = Modifier
                .size(82.dp)
                .offset {
                    // Subtracting 41 dp, half of the 82 dp image size, centres the image
                    // horizontally on the point, while its top edge sits at y.
                    IntOffset(dx.toInt() - 41.toPx().toInt(), dy.toInt())
                }
                .scale(zoom),
            painter = painterResource(id = R.drawable.ic_index_finger_2),
            contentDescription = ""
        )
    }
}

@Composable
fun FinishView(battlefield : Battlefield?, width: Dp, height : Dp, action: MainAction? = null, viewModel : MainViewModel? = null) {
    // The result screen and the ripple are composed only once the battle is finished, and the
    // ripple is declared second so it draws over the result screen.
    if(battlefield?.finished == true) {
        FinishScreen(battlefield, action, viewModel)
        TransitionRippleAnimation(width, height)
    }
}

@Composable
fun FinishScreen(
    battlefield: Battlefield?,
    action: MainAction? = null,
    viewModel: MainViewModel?
) {
    when {
        // A null or false win shows the losing screen.
        battlefield?.win == true -> FinishWon(battlefield, action = action, viewModel = viewModel)
        else -> FinishLosing(battlefield, action = action, viewModel = viewModel)
    }
}

@Composable
private fun TransitionRippleAnimation(width: Dp, height: Dp) {
    // start is 0 on the first composition; SideEffect runs after that composition commits and
    // raises the target to twice the converted height, so the ring radius grows linearly from 0
    // over 1300 ms.
    var start by remember { mutableStateOf(0f) }
    val startPoint = animateFloatAsState(
        targetValue = start,
        animationSpec = tween(1300, easing = LinearEasing)
    )
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // A stroked circle draws its 356-unit-wide band centred on the radius, so the ring
            // sweeps outward from the screen centre as the radius grows.
            drawCircle(
                color = black1,
                radius = startPoint.value,
                center = Offset(width.value.toPx() / 2, height.value.toPx() / 2),
                style = Stroke(width = 356.toPx())
            )
        }
    }
    SideEffect {
        start = height.value.toPx() * 2
    }
}

@Composable
fun IndicatorView(battlefield: Battlefield?, maxWidth: Dp, maxHeight: Dp) {
    // The column inside is 20 by 220 dp, so offsetting by 36 and 236 dp from the far edges leaves
    // a 16 dp margin to the right and bottom.
    Card(
        modifier = Modifier
            .wrapContentSize()
            .offset(maxWidth - 36.dp, maxHeight - 236.dp),
        shape = RoundedCornerShape(8.dp),
        elevation = 16.dp
    ) {
        Column(
            modifier = Modifier
                .size(20.dp, 220.dp)
                .background(Color.White)
                .padding(top = 8.dp, bottom = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Each map entry becomes a bar whose height is its weighted share of the column;
                // for values 2 and 3 the bars get 40% and 60%. Compose's weight check rejects zero
                // or negative values. WILD entries use silver instead of their label colour.
                battlefield?.indicator?.forEach {
                    Box(
                        modifier = Modifier
                            .width(7.dp)
                            .fillMaxHeight()
                            .weight(it.value, false)
                            .background(if(it.key == LabelDot.WILD) silver else it.key.color)
                    )
                }
            }
        }
    }
}

@Composable
private fun DragAndDrop(
    battlefield: Battlefield?,
    viewModel: MainViewModel?
) {
    // These states hold the pointer position; they are handed to handleDragStart and
    // DragMoveHandler and read in the arrow canvas below, whose draw lambda runs again when they
    // change.
    val offsetX = remember { mutableStateOf(0f) }
    val offsetY = remember { mutableStateOf(0f) }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                detectTapGestures(
                    onPress = { handleDragStart(this, viewModel, offsetX, offsetY, it) },
                    // A tap without a drag ends like a drag, so no arrow is left behind.
                    onTap = { viewModel?.onDragEnd() }
                )
            }
            .pointerInput(Unit) {
                // Ending a drag notifies the view model the same way a plain tap does.
                detectDragGestures(
                    onDragEnd = { viewModel?.onDragEnd() },
                    onDrag = DragMoveHandler(viewModel, offsetX, offsetY)
                )
            }
    )
    Canvas(Modifier.fillMaxSize()) {
        // One arrow runs from the drag start dot to the pointer, and one from each reinforcement
        // dot to the same pointer point.
        battlefield?.startDotArrow?.let {
            drawArrow(
                dot = it,
                x = offsetX.value,
                y = offsetY.value,
                battlefield
            )
        }
        battlefield?.reinforcements?.forEach {
            drawArrow(
                dot = it,
                x = offsetX.value,
                y = offsetY.value,
                battlefield
            )
        }
    }
}

/**
 * The shaft goes from the dot to the point calcPoint gives for a 30-unit distance; the head is a
 * triangle with its tip at the pointer and two corners 35 units back, 30 degrees either side of
 * the reverse direction. For dot (0,0) and pointer (100,0), angle is 0 and the corners land near
 * (69.7, 17.5) and (69.7, -17.5) in those units.
 */
private fun DrawScope.drawArrow(dot: Dot, x: Float, y: Float, battlefield: Battlefield) {
    val arrowLength = 35.toPx()
    val angle = atan2((y - dot.y).toDouble(), (x - dot.x).toDouble()).toFloat()
    val endPoint = battlefield.calcPoint(Coordinate(x = dot.x, y = dot.y), Coordinate(x = x, y = y), 30.toPx())
    this.drawLine(
        color = Color(0x240000FF),
        start = Offset(
            x = dot.x,
            y = dot.y
        ),
        end = Offset(
            x = endPoint.x,
            y = endPoint.y
        ),
        strokeWidth = 10.toPx()
    )

    Path().let {
        it.fillType = PathFillType.EvenOdd
        it.moveTo(x, y)
        // half of the 60° arrowhead opening
        val halfAngle = (60f * Math.PI / 180f).toFloat() / 2.0
        it.lineTo (
            (x - arrowLength * cos(angle - halfAngle)).toFloat(),
            (y - arrowLength * sin(angle - halfAngle)).toFloat()
        )

        it.lineTo(
            (x - arrowLength * cos(angle + halfAngle)).toFloat(),
            (y - arrowLength * sin(angle + halfAngle)).toFloat()
        )
        it.close()
        this.drawPath(
            path = it,
            color = Color(0x240000FF)
        )
    }
}


/**
 * The preview renders the full screen through MainScreen, so it goes through viewModel() like the
 * running app.
 */
@Composable
@Preview(
    name = "Pixel",
    heightDp = 1080,
    widthDp = 2400,
    showBackground = false,
    device = "spec:shape=Normal,width=411,height=891,unit=dp,dpi=420"
)
fun DefaultPreview() {
    StrategyTheme {
        MainScreen()
    }
}


@Composable
fun OnLifecycleEvent(onEvent: (owner: LifecycleOwner, event: Lifecycle.Event) -> Unit) {
    // rememberUpdatedState keeps the newest onEvent, so the observer, built once per lifecycle
    // owner, always reaches the current lambda.
    val eventHandler = rememberUpdatedState(newValue = onEvent)
    val lifecycleOwner = rememberUpdatedState(LocalLifecycleOwner.current)

    // The effect re-registers when the lifecycle owner changes, and onDispose removes the observer
    // once this composable leaves composition.
    DisposableEffect(lifecycleOwner.value) {
        val lifecycle = lifecycleOwner.value.lifecycle
        val observer = LifecycleEventHandler(eventHandler)

        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}
