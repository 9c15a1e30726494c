/*
 * Draws the live overlay on top of the battlefield. For every dot it draws the moving soldiers, a
 * focus halo, a shadowed colored disc and the soldier count above the disc. Dots that are at max
 * and not wild also get two white bars. Afterwards it shades every collision circle. The overlay
 * reads dots and collisions straight from the battlefield model on each draw. The state is random
 * for dots under attack, so every frame shifts them by a new amount.
 */
package strategy.game.country.mvvmMain.views

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import strategy.game.country.mvvmMain.models.Battlefield
import strategy.game.country.mvvmMain.models.LabelDot
import strategy.game.country.utils.toPx
import strategy.game.country.ui.theme.black2E

class DrawDotOverlay(
    private val battlefield: Battlefield?
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        battlefield?.dots?.forEach { dot ->
            // Iterate over a snapshot, the list may change while drawing
            dot.soldiers.toTypedArray().forEach { soldier ->
                soldier?.let {
                    // A soldier is drawn only while its dot is attacking and the soldier is
                    // neither stopped nor killed.
                    if (dot.attack && !it.stop && !it.killed) {
                        canvas.drawCircle(
                            color = it.labelDot.color,
                            radius = 3.toPx(),
                            center = Offset(it.x, it.y)
                        )
                    }
                }
            }
            // The translucent grey halo has a radius of 32, almost twice the disc radius of 17.
            // This makes the focused dot stand out.
            if (dot.focus) {
                canvas.drawCircle(
                    color = Color(0x24838383),
                    radius = 32.toPx(),
                    center = Offset(dot.x, dot.y)
                )
            }
            // Each frame picks new offsets from -3 to 3 units on each axis. This jitters a dot
            // that is under attack.
            val shakeX = dot.x + (-3..3).random().toPx()
            val shakeY = dot.y + (-3..3).random().toPx()
            // The dark disc is one unit larger and, when still, one unit lower than the colored
            // disc drawn next. It shows as a rim and shadow beneath it.
            canvas.drawCircle(
                color = black2E,
                radius = 18.toPx(),
                center = if(dot.underAttack) Offset(shakeX, shakeY) else Offset(dot.x, dot.y+1.toPx())
            )
            canvas.drawCircle(
                color = dot.labelDot.color,
                radius = 17.toPx(),
                center = if(dot.underAttack) Offset(shakeX, shakeY) else Offset(dot.x, dot.y)
            )
            // A new Paint is built for every dot on each frame.
            val paint = Paint().apply {
                textAlign = Paint.Align.CENTER
                textSize = 12.toPx()
                color = Color(0xFF242424).toArgb()
                typeface = Typeface.DEFAULT_BOLD
            }
            // The count is drawn 20 units above the dot's center. That is just outside the disc,
            // whose radius is 17.
            canvas.drawIntoCanvas { canvas ->
                canvas.nativeCanvas.drawText(
                    dot.countSoldier.toString(),
                    dot.x,
                    dot.y-20.toPx(),
                    paint
                )
            }
            if(dot.max && dot.labelDot != LabelDot.WILD){
                val shift = -1.toPx()
                // The -1 shift and the later +5 put the bars at x-4..x-1 and x+1..x+4 around the
                // dot's x. This leaves a two-unit gap centered on the dot.
                canvas.translate(left = shift) {
                    val barWidth = 3.toPx()
                    val barHeight = 10.toPx()
                    drawRect(
                        color = Color.White,
                        topLeft = Offset(dot.x - barWidth, dot.y - barHeight / 2),
                        size = Size(barWidth, barHeight)
                    )
                    translate(left = 5.toPx()) {
                        drawRect(
                            color = Color.White,
                            topLeft = Offset(dot.x - barWidth, dot.y - barHeight / 2),
                            size = Size(barWidth, barHeight)
                        )
                    }
                }
            }
        }
        // Iterate over a snapshot, the list may change while drawing
        battlefield?.collisions?.toTypedArray()?.forEach { collision ->
            collision?.let {
                // Each collision is drawn as a dark translucent circle. Its own radius and alpha
                // set its size and fade.
                canvas.drawCircle(
                    color = Color(0x61000000),
                    radius = it.radius,
                    center = Offset(it.x, it.y),
                    alpha = it.alpha
                )
            }
        }
    }
}
