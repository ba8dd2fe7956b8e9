package app.order

/**
 * Arguments are swapped for descending order. reversed returns the Ascending singleton.
 */
object DescendingComparator : Comparator<Comparable<Any>> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)
    @Suppress("UNCHECKED_CAST")
    override fun reversed(): Comparator<Comparable<Any>> = AscendingComparator as Comparator<Comparable<Any>>
}
