package strategy.game.country.mvvmMain.models

import java.util.ConcurrentModificationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
Класс точки
@param [x] координаты в глобальном масштабе по оХ
@param [y] координаты в глобальном масштабе по оY
@param [underAttack] точка находится под атакой;
@param [attack] точка аттакует другую точку, при помощи команды (под атакой);
@param [countSoldier] кол-во солдат в точки;
@param [focus] находится ли точка в фокусе на экране в данный момент;
@param [labelDot] метка точки, сторона;
@param [max] максимально ли заполнена точка;
@param [maxCount] максимальное заполнение точки;
@param [recoverySpeed] скорость восстановления в миллисекундах;
@param [lastRecovery] последнее время когда восстанавливалась точка;
@param [alpha] прозрачность, зависит от заполнения точки (countSoldier / maxCount);
 */
data class Dot(
    var x: Float,
    var y: Float,
    var soldiers: MutableList<Soldier>,
    var underAttack: Boolean = false,
    var attack: Boolean = false,
    var countSoldier: AtomicInteger = AtomicInteger(0),
    var focus: Boolean = false,
    var reserve: MutableList<Soldier> = mutableListOf(),
    var labelDot: LabelDot,
    var max: Boolean = false,
    var maxCount: Float,
    var recoverySpeed: Long = 1000L,
    var lastRecovery: Long = 0L,
    val skin: Skin,
    var alpha: AtomicReference<Float> = AtomicReference<Float>(0f).apply {
        set(
            calcAlp(
                countSoldier.get() / maxCount
            )
        )
    },
) {

    // Only x and y feed the hash. Equal dots always share x and y, so this agrees with the
    // generated equals.
    override fun hashCode(): Int {
        return x.hashCode() + y.hashCode()
    }

    fun plusSoldier() {
        // While the dot is attacking, new soldiers go to the reserve and are only merged in by
        // takeReserve.
        if (attack) {
            reserve.add(Soldier(x, y, labelDot = labelDot))
        } else {
            soldiers.add(Soldier(x, y, labelDot = labelDot))
        }
        calcCountSoldier()
    }

    fun calcCountSoldier() {
        try {
            // In-flight soldiers are excluded. The Int-by-Float division gives a fill fraction,
            // e.g. 5 of 10 gives calcAlp(0.5f).
            countSoldier.set(soldiers.count { !it.inFlight && !it.killed } + reserve.count { !it.killed })
            alpha.set(calcAlp(countSoldier.get() / maxCount))
        } catch (e: ConcurrentModificationException) {
            e.printStackTrace()
        }
    }

    fun takeReserve() {
        soldiers.addAll(reserve)
        // Killed reserve soldiers move across too.
        reserve.removeAll { true }
    }

    // Kills a reserve soldier first. Returns false when no living soldier is at the dot.
    fun minusSoldier(): Boolean {
        var minus = false
        reserve.find { !it.killed }?.let {
            it.killed = true
            minus = true
            calcCountSoldier()
            return minus
        }
        soldiers.find { !it.inFlight && !it.killed }?.let {
            it.killed = true
            minus = true
            calcCountSoldier()
            return minus
        }
        calcCountSoldier()
        return minus
    }
}
