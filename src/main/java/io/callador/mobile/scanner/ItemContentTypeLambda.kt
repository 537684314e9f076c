/*
 * Adapts a content-type function to index lookup; an index outside items throws.
 */
package io.callador.mobile.scanner

/** Maps an item index to the content type of that item. */
internal class ItemContentTypeLambda(
   private val contentType: (Any?) -> Any?,
   private val items: List<Any?>,
) : (Int) -> Any? {
   override fun invoke(index: Int) = contentType(items[index])
}
