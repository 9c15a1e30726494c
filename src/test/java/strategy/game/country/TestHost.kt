package strategy.game.country

import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory

/**
 * Robolectric makes a new Application for each test, but AndroidViewModelFactory keeps the first
 * one in a static: forget it, so that view models get this test's application.
 */
fun resetViewModelFactory() {
    AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
}
