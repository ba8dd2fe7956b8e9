package coroutines

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal open class CompletedExceptionally(
    @JvmField
    val cause: Throwable,
    handled: Boolean = false
) {
    /**
     * Stored as an Int because AtomicIntegerFieldUpdater works only on a volatile int field.
     */
    @Volatile
    private var _handled: Int = if (handled) 1 else 0

    val handled: Boolean get() = handledUpdater.get(this) != 0

    /**
     * Returns true only for the single caller that flips 0 to 1. Later calls return false.
     */
    fun makeHandled(): Boolean = handledUpdater.compareAndSet(this, 0, 1)

    override fun toString(): String = "${getClassSimpleName(this)}[$cause]"

    /**
     * The field name "_handled" must match the property name exactly.
     */
    private companion object {
        // looked up by field name
        private val handledUpdater: AtomicIntegerFieldUpdater<CompletedExceptionally> =
            AtomicIntegerFieldUpdater.newUpdater(CompletedExceptionally::class.java, "_handled")
    }
}
