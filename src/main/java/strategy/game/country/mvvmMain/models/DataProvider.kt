/*
 * Builds the battlefield for the current level from a fixed set of map layouts and per-level
 * country settings, both filled once in the object's initializer. create uses appData.level to
 * pick a layout and a settings list; levels past those lists get a random map and random values.
 * For each country skin it resolves settings by position, then from a WILD entry, then at random,
 * and adjusts the player's countries using appData. It then fills the country's dot with soldiers
 * and returns the dots together with the map's decoration and the coin count.
 */
package strategy.game.country.mvvmMain.models

import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
import strategy.game.country.R
import strategy.game.country.start.models.AppData
import strategy.game.country.utils.toPx

object DataProvider {
    /**
     * The outer index is level minus one. Each SoldCfg is matched to a skin through its pos, which
     * is the skin's index in the map's cSkins.
     */
    private lateinit var cfs: List<List<SoldCfg>>
    private lateinit var maps: List<Map>

    // The levels' maps laid out for a phone screen of about 360×640 dp, and the settings of the
    // first three levels; later levels take a random map and random settings.
    init {
        maps = listOf(
            Map(
                listOf(skin(R.drawable.ic_land_1, 30, 60), skin(R.drawable.ic_land_2, 200, 80),
                    skin(R.drawable.ic_land_3, 40, 250), skin(R.drawable.ic_land_1, 200, 430),
                    skin(R.drawable.ic_land_2, 30, 440), skin(R.drawable.ic_land_3, 210, 250)),
                decoration(R.drawable.ic_sea, 0, 560, 360, 80)
            ),
            Map(
                listOf(skin(R.drawable.ic_land_2, 120, 40), skin(R.drawable.ic_land_1, 20, 200),
                    skin(R.drawable.ic_land_3, 220, 200), skin(R.drawable.ic_land_1, 120, 380),
                    skin(R.drawable.ic_land_3, 20, 510), skin(R.drawable.ic_land_2, 220, 510)),
                decoration(R.drawable.ic_mountains, 130, 220, 100, 100)
            ),
            Map(
                listOf(skin(R.drawable.ic_land_3, 20, 40), skin(R.drawable.ic_land_1, 200, 40),
                    skin(R.drawable.ic_land_2, 110, 200), skin(R.drawable.ic_land_2, 20, 370),
                    skin(R.drawable.ic_land_1, 200, 370), skin(R.drawable.ic_land_3, 110, 520)),
                decoration(R.drawable.ic_sea, 0, 0, 360, 30)
            )
        )
        // Positions with no entry of their own take the first WILD entry. In level 1, for example,
        // countries 2, 4 and 5 all copy the WILD settings.
        cfs = listOf(
            listOf(SoldCfg(3, LabelDot.MY, 15, 1000L, 50), SoldCfg(0, LabelDot.RED, 10, 1500L, 40),
                SoldCfg(1, LabelDot.WILD, 8, 1000L, 30)),
            listOf(SoldCfg(3, LabelDot.MY, 15, 1000L, 50), SoldCfg(4, LabelDot.MY, 15, 1000L, 50),
                SoldCfg(0, LabelDot.RED, 15, 1200L, 45), SoldCfg(1, LabelDot.RED, 12, 1200L, 45),
                SoldCfg(2, LabelDot.WILD, 10, 1000L, 30)),
            listOf(SoldCfg(3, LabelDot.MY, 15, 1000L, 50), SoldCfg(0, LabelDot.RED, 15, 1200L, 45),
                SoldCfg(1, LabelDot.ORANGE, 15, 1200L, 45), SoldCfg(2, LabelDot.WILD, 12, 1000L, 30))
        )
    }

    // A country 110 dp square with its top-left at x, y dp and its dot in the middle.
    private fun skin(resId: Int, x: Int, y: Int) =
        Skin(resId, Coordinate(x.toPx(), y.toPx()), Coordinate((x + 55).toPx(), (y + 55).toPx()))

    /**
     * Only the position is converted to px. The width and height are passed on as the plain
     * numbers given, and no dot coordinate is supplied.
     */
    private fun decoration(resId: Int, x: Int, y: Int, width: Int, height: Int) =
        Skin(resId, Coordinate(x.toPx(), y.toPx()), width = width.toFloat(), height = height.toFloat())

    // Builds the battlefield for the current level, filling each skin's dot with its soldiers and settings.
    fun create(sw: Float, sh: Float, appData: AppData): Battlefield {
        val dots = mutableListOf<Dot>()
        // appData.level counts from 1, so level 1 reads index 0 of both lists.
        val level = appData.level - 1
        val map = maps.getOrNull(level) ?: maps.random()
        val cfg = cfs.getOrNull(level)
        map.cSkins.forEachIndexed { index, cSkin ->
            val x = cSkin.cDot.x
            val y = cSkin.cDot.y
            val soldiers = mutableListOf<Soldier>()
            // This is null when the level has no settings list, or when neither a matching pos nor
            // a WILD entry exists.
            val settings: SoldCfg? = cfg?.find { it.pos == index } ?: cfg?.find { it.label == LabelDot.WILD }
            // The random ranges include both ends. With unitsStart 10, start falls in 10..35.
            var start = settings?.start ?: (appData.unitsStart..appData.unitsStart + 25).random()
            // Without settings, country 3 is always the player's and every other country gets a
            // random label.
            val label: LabelDot = settings?.label  ?: if (index == 3) LabelDot.MY else LabelDot.values().random()
            var speed = settings?.speed    ?: (250L..1000L).random()
            val maxCount = settings?.maxCount ?: (appData.unitsStart..appData.unitsStart + 35).random()
            // The player's starting count is always reset to unitsStart, even when settings give
            // one. Speed is divided by unitsPerSecond; for example, random 600 with unitsPerSecond
            // 2 gives 300, plus 250 = 550.
            if(label == LabelDot.MY) {
                start = appData.unitsStart
                speed = (speed / appData.unitsPerSecond).toLong()
                if(settings== null) {
                    speed += 250L
                }
            }
            // Random wild countries start one soldier below the player. If that is zero or less,
            // repeat adds no soldiers.
            if(settings==null && label == LabelDot.WILD) {
                start = appData.unitsStart - 1
            }
            repeat(start)
            {
                // Every soldier starts at the dot's centre point.
                soldiers.add(Soldier(x, y,labelDot = label))
            }

            // countSoldier starts equal to the number of soldiers placed.
            val dot = Dot(
                x = x, y = y, soldiers = soldiers, countSoldier = AtomicInteger(soldiers.size), skin = cSkin, labelDot = label,
                maxCount = maxCount.toFloat(),
                recoverySpeed = speed
            )
            dots.add(dot)
        }

        return Battlefield(dots = dots, decor = map.cDecoration, coins = appData.coins)
    }

}
