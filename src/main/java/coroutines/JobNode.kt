package coroutines

@Suppress("UNCHECKED_CAST")
internal abstract class JobNode : CompletionHandlerBase(), Incomplete, DisposableHandle {
    /**
     * A lone node stands for an active incomplete state that has no NodeList.
     */
    override val list: NodeList? get() = null
    override val isActive: Boolean get() = true
    /**
     * Must be assigned before dispose or toString; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var job: JobSupport

    override fun dispose() { job.removeNode(this) }
    override fun toString(): String = "${getClassSimpleName(this)}@${getHexAddress(this)}[job@${getHexAddress(job)}]"
}
