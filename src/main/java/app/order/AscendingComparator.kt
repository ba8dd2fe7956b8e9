/*
 * Singleton comparator in natural order; reversed returns DescendingComparator instead of a new
 * wrapper.
 */
package app.order

object AscendingComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b)
    override fun reversed(): Comparator<Comparable<Any>> = DescendingComparator
}
