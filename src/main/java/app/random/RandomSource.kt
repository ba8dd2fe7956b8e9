package app.random

import java.io.Serializable
import platform.PlatformRandomFactory

abstract class RandomSource {

    /**
     * Returns a random [Int] number.
     */
    abstract fun nextInt(): Int

    /**
     * Returns a random Int number bounded by [until].
     */
    abstract fun nextInt(until: Int): Int

    /**
     * The default source of randomness.
     */
    companion object Default : RandomSource(), Serializable {
        /**
         * Resolved once, when Default is first used. Both overrides below share this single
         * instance.
         */
        private val implementation = PlatformRandomFactory.implementations.defaultRandom()

        override fun nextInt(): Int = implementation.nextInt()
        override fun nextInt(until: Int): Int = implementation.nextInt(until)
    }
}
