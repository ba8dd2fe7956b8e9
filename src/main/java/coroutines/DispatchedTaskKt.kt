package coroutines

import kotlin.coroutines.Continuation

/**
 * Sends the task straight to the dispatcher when possible; otherwise it resumes through
 * resumeTask.
 */
internal fun <T> DispatchedTask<T>.dispatch(mode: Int) {
    val delegate = this.delegate
    val undispatched = (mode == MODE_UNDISPATCHED)
    // This task can be handed over as a Runnable only when the requested mode and resumeMode agree
    // on cancellability. MODE_UNDISPATCHED always takes the resumeTask path.
    if (!undispatched && delegate is DispatchedContinuation<*> && mode.isCancellableMode == resumeMode.isCancellableMode) {
        // dispatch directly using this instance's Runnable implementation
        val dispatcher = delegate.dispatcher
        val context = delegate.context
        // When no dispatch is needed, the task resumes through the thread's unconfined event loop.
        if (dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, this)
        } else {
            resumeUnconfined()
        }
    } else {
        // delegate is not a DispatchedContinuation, the cancellable modes differ,
        // or undispatched mode was requested
        resumeTask(delegate, undispatched)
    }
}

/**
 * MODE_CANCELLABLE_REUSABLE counts as cancellable too, so the two modes compare equal in dispatch.
 */
internal val Int.isCancellableMode get() = this == MODE_CANCELLABLE || this == MODE_CANCELLABLE_REUSABLE

/**
 * Only MODE_CANCELLABLE_REUSABLE is reusable. Plain MODE_CANCELLABLE is not.
 */
internal val Int.isReusableMode: Boolean get() = this == MODE_CANCELLABLE_REUSABLE

@Suppress("UNCHECKED_CAST")
internal fun <T> DispatchedTask<T>.resumeTask(delegate: Continuation<T>, undispatched: Boolean) {
    val state = takeState() // NOTE: Must take state in any case, even if cancelled
    // A non-null exception becomes Result.failure. Otherwise the successful value is extracted
    // from the same state.
    val exception = getExceptionalResult(state)
    val result = if (exception != null) Result.failure(exception) else Result.success(getSuccessfulResult(state))
    if (undispatched) {
        // In undispatched mode the delegate must be a DispatchedContinuation; any other delegate
        // makes this cast throw ClassCastException.
        val dispatchedContinuation = delegate as DispatchedContinuation<T>
        val continuation = dispatchedContinuation.continuation
        // The inner continuation is resumed inside withContinuationContext, using countOrElement.
        withContinuationContext(continuation, dispatchedContinuation.countOrElement) {
            continuation.resumeWith(result)
        }
    } else {
        delegate.resumeWith(result)
    }
}

private fun DispatchedTask<*>.resumeUnconfined() {
    val eventLoop = ThreadLocalEventLoop.eventLoop
    // While an unconfined loop is active on this thread, the task is queued to it instead of
    // resuming inline here.
    if (eventLoop.isUnconfinedLoopActive) {
        // When unconfined loop is active -- hand the task to that loop
        eventLoop.dispatchUnconfined(this)
    } else {
        // Was not active -- run event loop until all unconfined tasks are executed
        runUnconfinedEventLoop(eventLoop) {
            // No loop was active, so this call resumes the task itself and then drains whatever it
            // queued.
            resumeTask(delegate, true)
        }
    }
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun DispatchedTask<*>.runUnconfinedEventLoop(eventLoop: EventLoop, block: () -> Unit) {
    // The use count is raised before try, so finally always undoes exactly this increment.
    eventLoop.incrementUseCount(unconfined = true)
    try {
        block()
        // Keeps processing until processUnconfinedEvent returns false, which means nothing is left
        // to run.
        while (eventLoop.processUnconfinedEvent()) {}
    } catch (e: Throwable) {
        // report exceptions thrown by unconfined events as fatal
        handleFatalException(e, null)
    } finally {
        eventLoop.decrementUseCount(unconfined = true)
    }
}
