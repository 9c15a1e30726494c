package strategy.game.country.mvvmMain.models

import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
import strategy.game.country.start.models.AppData

object DataProvider {
    private lateinit var cfs: List<List<SoldCfg>>
    private lateinit var maps: List<Map>

    // Builds the battlefield for the current level, filling each skin's dot with its soldiers and settings.
    fun create(sw: Float, sh: Float, appData: AppData): Battlefield {
        val dots = mutableListOf<Dot>()
        // Level is 1-based; a level with no map falls back to a random map, and one with no config
        // leaves every dot randomly set.
        val level = appData.level - 1
        val map = maps.getOrNull(level) ?: maps.random()
        val cfg = cfs.getOrNull(level)
        map.cSkins.forEachIndexed { index, cSkin ->
            val x = cSkin.cDot.x
            val y = cSkin.cDot.y
            val soldiers = mutableListOf<Soldier>()
            // A dot with no entry for its position takes the first WILD entry instead.
            val settings: SoldCfg? = cfg?.find { it.pos == index } ?: cfg?.find { it.label == LabelDot.WILD }
            var start = settings?.start ?: (appData.unitsStart..appData.unitsStart + 25).random()
            // Without settings, skin index 3 is always the player's dot.
            val label: LabelDot = settings?.label  ?: if (index == 3) LabelDot.MY else LabelDot.values().random()
            var speed = settings?.speed    ?: (250L..1000L).random()
            val maxCount = settings?.maxCount ?: (appData.unitsStart..appData.unitsStart + 35).random()
            if(label == LabelDot.MY) {
                start = appData.unitsStart
                // For example, speed 1000 with unitsPerSecond 2 gives 500, or 750 when no settings
                // exist.
                speed = (speed / appData.unitsPerSecond).toLong()
                if(settings== null) {
                    speed += 250L
                }
            }
            if(settings==null && label == LabelDot.WILD) {
                // Random WILD dots start one soldier below unitsStart.
                start = appData.unitsStart - 1
            }
            repeat(start)
            {
                soldiers.add(Soldier(x, y,label = label))
            }

            val dot = Dot(
                x = x, y = y, soldiers = soldiers, isPresed = false, isEntered = false, counter = AtomicInteger(soldiers.size), cSkin = cSkin, label = label,
                maxCount = maxCount,
                speedSec = speed
            )
            dots.add(dot)
        }

        return Battlefield(dots = dots, cDeco = map.cDecoration, coins = appData.coins)
    }

}
