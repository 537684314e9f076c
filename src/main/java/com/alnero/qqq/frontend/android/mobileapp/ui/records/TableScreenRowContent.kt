/*
 * Draws one row of a lazy record list. For an index, it reads the record, derives its primary key
 * from the table metadata in tableState and shows a RecordRow whose tap opens that record in
 * tableName.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.records

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.alnero.qqq.frontend.android.core.model.RecordData
import com.alnero.qqq.frontend.android.core.model.metadata.QTableMetaData
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

internal class TableScreenRowContent(
   private val items: List<RecordData>,
   private val tableState: MutableState<QTableMetaData?>,
   private val host: QViewModel,
   private val tableName: String,
) : @Composable (LazyItemScope, Int) -> Unit {
   @Composable
   override fun invoke(itemScope: LazyItemScope, index: Int) {
      val recordData = items[index]
      val currentTable = tableState.value
      val primaryKeyField = currentTable?.primaryKeyField
      // Unlike the related-records row, a missing table, key field or id is not skipped.
      // requireNotNull throws IllegalArgumentException instead, so table metadata must be set
      // before rows compose.
      val id = requireNotNull(primaryKeyField?.let(recordData::id))
      val titleTable = tableState.value!!
      // The tag is records.row: followed by the id. For example, id 7 gives records.row:7.
      RecordRow(
         record = recordData,
         table = titleTable,
         tag = "records.row:$id",
         open = TableScreenRecordNavigation(host, tableName, id),
      )
   }
}
