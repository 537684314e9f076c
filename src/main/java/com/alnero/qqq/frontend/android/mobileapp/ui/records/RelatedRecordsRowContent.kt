/*
 * Draws one related-record row in a lazy list. For an index, it reads that record and the table
 * metadata held in tableState, derives the record's primary key and shows a RecordRow whose tap
 * opens that related record. If there is no key, nothing is drawn for that index.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.records

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.alnero.qqq.frontend.android.core.model.RecordData
import com.alnero.qqq.frontend.android.core.model.metadata.QRecordAssociation
import com.alnero.qqq.frontend.android.core.model.metadata.QTableMetaData
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

internal class RelatedRecordsRowContent(
   private val items: List<RecordData>,
   private val association: QRecordAssociation,
   private val tableState: MutableState<QTableMetaData?>,
   private val host: QViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
   @Composable
   override fun invoke(itemScope: LazyItemScope, index: Int) {
      val recordData = items[index]
      val relatedTable = tableState.value
      // This is null when the table state is null, when the table has no primary key field, or
      // when the record has no id for that field.
      val relatedPk = relatedTable?.primaryKeyField?.let(recordData::id)
      if (relatedPk != null) {
         // This cannot be null, because a non-null relatedPk means this same state was non-null
         // just above.
         val relatedTitleTable = tableState.value!!
         // The tag joins the associated table name and the key. For example, table orders with key
         // 42 gives record.related.row:orders:42.
         RecordRow(
            record = recordData,
            table = relatedTitleTable,
            tag = "record.related.row:${association.associatedTableName}:$relatedPk",
            open = RelatedRecordNavigation(host, association, relatedPk),
         )
      }
   }
}
