/*
 * Paints the battlefield's background layer. The decor painter is drawn at the decor skin's
 * coordinate, scaled to that skin's width and height. Then each dot that has a painter in the map
 * is drawn at its skin coordinate. Each of those dots is drawn twice: first plain, then tinted
 * with its label's skin color and its current alpha. Dots with no painter in the map are skipped.
 */
package strategy.game.country.mvvmMain.views

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.painter.Painter
import strategy.game.country.mvvmMain.models.Battlefield
import strategy.game.country.mvvmMain.models.Dot
import strategy.game.country.utils.toPx

class DrawBattlefieldLayer(
    private val decor: Painter?,
    private val battlefield: Battlefield?,
    private val map: Map<Dot, Painter>
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // The two !! below throw when the battlefield or its decor is null. The catch prints that
        // error, and the dots are still drawn.
        try {
            if (decor != null) {
                val skin = battlefield!!.decor!!
                val x = skin.coordinate.x
                val y = skin.coordinate.y

                canvas.translate(x, y) {
                    with(decor) {
                        // The painter is stretched to the skin's size after unit conversion, not
                        // drawn at its own intrinsic size.
                        draw(size = Size(skin.width.toPx(), skin.height.toPx()))
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        battlefield?.dots?.forEach { dot ->
            map[dot]?.let { painter ->
                val x = dot.skin.coordinate.x
                val y = dot.skin.coordinate.y
                canvas.translate(x, y) {
                    with(painter) {
                        draw(size = painter.intrinsicSize)
                    }
                    // The tinted pass uses the same intrinsic size, so it lies exactly over the
                    // plain image. Its alpha then sets how strongly the label color shows through.
                    val size = painter.intrinsicSize
                    val tint = ColorFilter.tint(dot.labelDot.colorSkin)
                    val alpha = dot.alpha.get()
                    with(painter) {
                        draw(size = size, alpha = alpha, colorFilter = tint)
                    }
                }
            }
        }
    }
}
