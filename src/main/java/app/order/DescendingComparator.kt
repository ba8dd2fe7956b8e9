/*
 * Singleton comparator in reverse natural order; reversed returns AscendingComparator instead of a
 * wrapper.
 */
package app.order

object DescendingComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)
    override fun reversed(): Comparator<Comparable<Any>> = AscendingComparator
}
