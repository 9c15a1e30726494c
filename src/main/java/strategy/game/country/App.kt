/*
 * Declares the application subclass, which adds no behavior beyond the platform default.
 */
package strategy.game.country

import android.app.Application

class App : Application() {
}
