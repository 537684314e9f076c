/*
 * Adapts an item key function to index lookup; the index must lie within items.
 */
package io.callador.mobile.scanner

/** Maps an item index to the key of that item. */
internal class ItemKeyLambda(
   private val key: (Any) -> Any,
   private val items: List<Any>,
) : (Int) -> Any {
   override fun invoke(index: Int) = key(items[index])
}
