/*
 * Content-type function that returns null for every item, whatever it holds.
 */
package io.callador.mobile.scanner

/** Default content type of list items: none. */
internal object ItemsDefaultNullKey : (Any?) -> Nothing? {
   override fun invoke(item: Any?) = null
}
