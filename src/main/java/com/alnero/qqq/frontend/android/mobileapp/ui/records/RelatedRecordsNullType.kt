/*
 * Content-type function that ignores its argument and returns null.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.records

internal object RelatedRecordsNullType : (Any?) -> Nothing? {
   override fun invoke(it: Any?) = null
}
