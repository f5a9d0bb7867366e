/*
 * Copies any list into a new ArrayList, so changes to the copy leave the source untouched.
 */
package collections

object CollectionHelpers {
    @JvmStatic
    fun toMutableList(list: List<*>): MutableList<Any?> = ArrayList(list)
}
