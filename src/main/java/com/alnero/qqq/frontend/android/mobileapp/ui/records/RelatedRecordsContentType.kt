/*
 * Turns an item content-type function into an index lookup: index i yields contentType(items[i]).
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.records

internal class RelatedRecordsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
   override fun invoke(index: Int): Any? {
      return contentType(items[index])
   }
}
