/*
 * Content-type function that returns null for every item, whatever it holds.
 */
package io.callador.mobile.scanner

/** Default content type of list items: none. */
internal object ItemsDefaultNullContentType : (Any?) -> Nothing? {
   override fun invoke(item: Any?) = null
}
