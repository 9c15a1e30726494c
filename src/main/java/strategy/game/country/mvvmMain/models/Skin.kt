package strategy.game.country.mvvmMain.models

/**
 * A country image (or a map decoration): drawn with its top-left at coordinate, its dot at cDot
 * (both px). width and height are the drawn size of a decoration in dp.
 */
data class Skin(
    val resId: Int,
    val coordinate: Coordinate,
    val cDot: Coordinate = coordinate,
    val width: Float = 0f,
    val height: Float = 0f
)

/**
 * One level map: its countries and the decoration drawn under them.
 */
data class Map(val cSkins: List<Skin>, val cDecoration: Skin? = null)

/**
 * A level's setting for the dot at skin index pos: side, soldiers at start, regrowth in ms and the
 * most soldiers it holds.
 */
data class SoldCfg(val pos: Int, val label: LabelDot, val start: Int, val speed: Long, val maxCount: Int)
