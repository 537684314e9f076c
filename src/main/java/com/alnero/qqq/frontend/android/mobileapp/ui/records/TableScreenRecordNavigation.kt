/*
 * Click callback. When invoked, it asks the view model's navigator to open the record with this id
 * in tableName.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.records

import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

internal class TableScreenRecordNavigation(private val host: QViewModel, private val tableName: String, private val id: String) : () -> Unit {
   override fun invoke() {
      host.qNavigator.navigateToRecord(tableName, id)
   }
}
