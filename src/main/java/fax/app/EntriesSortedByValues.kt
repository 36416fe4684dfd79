/*
 * Orders map entries by their Int values, largest first.
 */
package fax.app

internal object EntriesSortedByValues : Comparator<Map.Entry<*, Int>> {

    override fun compare(a: Map.Entry<*, Int>, b: Map.Entry<*, Int>): Int {
        // Swapping a and b reverses the order, so 5 sorts before 3.
        return b.value.compareTo(a.value)
    }
}
