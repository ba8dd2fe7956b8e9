package app.suspend

import app.flow.SharedSlot
import app.flow.emptyResumes
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Slot state: null when free, IDLE once allocated, PENDING after an unawaited signal, or the
 * continuation currently waiting.
 */
internal class SuspendWaiter : SharedSlot<StateSource>() {
    companion object {
        private val stateUpdater = AtomicReferenceFieldUpdater.newUpdater(SuspendWaiter::class.java, Any::class.java, "_state")
    }

    @Volatile
    private var _state: Any? = null

    /**
     * A slot holding any non-null state is taken and stays unusable until free() clears it.
     */
    override fun allocate(s: StateSource): Boolean {
        if (stateUpdater.get(this) != null) {
            return false
        }
        stateUpdater.set(this, IDLE)
        return true
    }

    override fun free(s: StateSource): Array<Continuation<*>> {
        stateUpdater.set(this, null)
        return emptyResumes
    }

    suspend fun awaitSignal() {
        suspendCancellableCoroutine<Unit> { cont ->
            // A signal may already be pending; then resume right away
            if (stateUpdater.compareAndSet(this, IDLE, cont).not()) {
                cont.resume(Unit)
            }
        }
    }

    /**
     * Loops until a compare-and-set wins. The continuation is swapped out before resuming, so each
     * waiter is resumed once.
     */
    fun wakeUp() {
        while (true) {
            var old = stateUpdater.get(this)
            when {
                old == null -> return

                old == PENDING -> return
                old == IDLE -> {
                    if (stateUpdater.compareAndSet(this, old, PENDING)) {
                        return
                    }
                }

                else -> {
                    if (stateUpdater.compareAndSet(this, old, IDLE)) {
                        (old as CancellableContinuation<Unit>).resume(Unit)
                        return
                    }
                }
            }
        }
    }

    /**
     * Resets to IDLE and reports whether a signal was pending. Throws if the slot is free.
     */
    fun cancelAndCheck(): Boolean {
        val state = stateUpdater.getAndSet(this, IDLE)!!
        return state === PENDING
    }

}
