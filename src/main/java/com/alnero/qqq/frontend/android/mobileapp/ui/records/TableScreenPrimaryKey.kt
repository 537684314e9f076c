/*
 * Maps a record to its primary key string, using the table metadata held in tableState at call
 * time. requireNotNull throws IllegalArgumentException if the table is null, has no key field, or
 * the record lacks that id.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.records

import androidx.compose.runtime.MutableState

import com.alnero.qqq.frontend.android.core.model.RecordData
import com.alnero.qqq.frontend.android.core.model.metadata.QTableMetaData

internal class TableScreenPrimaryKey(private val tableState: MutableState<QTableMetaData?>) : (RecordData) -> String {
   override fun invoke(recordData: RecordData): String {
      val currentTable = tableState.value
      val primaryKeyField = currentTable?.primaryKeyField
      return requireNotNull(primaryKeyField?.let(recordData::id))
   }
}
