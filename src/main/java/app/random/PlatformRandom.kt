package app.random

import java.util.Random

internal class PlatformRandom : RandomProvider() {
    private val cache = Cache()

    /**
     * Delegates to the cache on every call and holds no Random of its own.
     */
    override fun currentRandom(): Random = cache.get()
}
