package coroutines

/**
 * Completed state of a cancellable continuation, holding its result and cancellation handlers.
 */
internal data class CompletedContinuation(
    @JvmField val result: Any?,
    @JvmField val cancelHandler: CancelHandler? = null,
    @JvmField val onCancellation: ((cause: Throwable) -> Unit)? = null,
    @JvmField val idempotentResume: Any? = null,
    @JvmField val cancelCause: Throwable? = null
) {
    /**
     * Cancelled exactly when cancelCause is non-null.
     */
    val isCancelled: Boolean get() = cancelCause != null

    /**
     * Calls cancelHandler first and then onCancellation. Either one is skipped when null.
     */
    fun cancel(cancelContext: CancelContext, cause: Throwable?) {
        cancelHandler?.let { cancelContext.callHandler(it, cause) }
        onCancellation?.let { cancelContext.callOnCancellation(it, cause) }
    }
}
