/*
 * Click callback for a related record. When invoked, it asks the view model's navigator to open
 * the record with this id in the association's associated table, and passes true as the extra
 * argument.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.records

import com.alnero.qqq.frontend.android.core.model.metadata.QRecordAssociation
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

internal class RelatedRecordNavigation(private val host: QViewModel, private val association: QRecordAssociation, private val id: String) : () -> Unit {
   override fun invoke() {
      host.qNavigator.navigateToRecord(association.associatedTableName, id, true)
   }
}
