/*
 * Turns an item key function into an index lookup: index i yields key(items[i]).
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.records

internal class RelatedRecordsItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
   override fun invoke(index: Int): Any {
      return key(items[index])
   }
}
