package com.alnero.qqq.frontend.android.mobileapp.ui.records

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.alnero.qqq.frontend.android.core.model.RecordData
import com.alnero.qqq.frontend.android.core.model.RecordSearch
import com.alnero.qqq.frontend.android.core.model.metadata.QTableMetaData
import com.alnero.qqq.frontend.android.core.model.recordSearchFields
import com.alnero.qqq.frontend.android.core.model.textFields
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonPrimitive
import java.util.concurrent.CancellationException

private const val PAGE_SIZE = 25

/**
 * The default draws nothing, so screens render when no provider is set.
 */
public val LocalRecordAttachments = compositionLocalOf<
        @Composable (QViewModel, String, String, RecordAttachmentUi) -> Unit
    > { { _, _, _, _ -> } }

@Composable
public fun TableScreen(host: QViewModel, tableName: String) {
   // These values survive configuration changes and reset when the table or session changes.
   var offset by rememberSaveable(tableName, host.sessionUUID) { mutableStateOf(0) }
   var search by rememberSaveable(tableName, host.sessionUUID) { mutableStateOf("") }
   var filterField by rememberSaveable(tableName, host.sessionUUID) { mutableStateOf("") }
   var filterValue by rememberSaveable(tableName, host.sessionUUID) { mutableStateOf("") }
   var filterOpen by remember { mutableStateOf(false) }
   var reload by remember { mutableStateOf(0) }
   // Metadata is fetched once per table and session, then reused on paging and search reruns.
   var table by remember(tableName, host.sessionUUID) { mutableStateOf<QTableMetaData?>(null) }
   var rows by remember { mutableStateOf(emptyList<RecordData>()) }
   var count by remember { mutableStateOf(0L) }
   var loading by remember { mutableStateOf(true) }
   var failed by remember { mutableStateOf(false) }
   val listState = rememberLazyListState()
   // Any key change cancels the running load and starts a new one, so typing during the delay
   // below drops the earlier query.
   LaunchedEffect(tableName, offset, search, filterField, filterValue, reload, host.sessionUUID) {
      loading = true
      failed = false
      try {
         // Debounce typing before querying.
         if (search.isNotEmpty()) delay(300)
         val metaData = table ?: host.qqqRepository.getTableMetaData(tableName).also { table = it }
         val filter = RecordSearch(
            search,
            metaData.recordSearchFields(),
            if (filterField.isEmpty() || filterValue.isEmpty()) emptyMap() else mapOf(filterField to JsonPrimitive(filterValue))
         )
         count = host.qqqRepository.countRecords(tableName, filter)
         // Page past the end of the results: go back to the first page.
         if (offset > 0 && offset >= count) {
            offset = 0
         } else {
            rows = host.qqqRepository.searchRecords(tableName, requireNotNull(metaData.primaryKeyField), filter, offset)
         }
      } catch (e: CancellationException) { throw e } catch (e: Exception) { failed = true; rows = emptyList() } finally {
         loading = false
      }
   }
   Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
      OutlinedTextField(
         search,
         {
            search = it
            // A new search term starts from the first page.
            offset = 0
         },
         label = { Text("Search") },
         singleLine = true,
         modifier = Modifier.fillMaxWidth().testTag("records.search")
      )
      Row(verticalAlignment = Alignment.CenterVertically) {
         val textFilterFields = table?.textFields().orEmpty()
         // Stays disabled until metadata has loaded and the table has text fields.
         TextButton({ filterOpen = true }, enabled = textFilterFields.isNotEmpty()) {
            Text(if (filterValue.isEmpty()) "Filter" else "Filter applied")
         }
         if (search.isNotEmpty() || filterValue.isNotEmpty()) TextButton({
            search = ""
            filterField = ""
            filterValue = ""
            offset = 0
         }) { Text("Clear") }
         // Bumping this key reruns the load even when every query parameter is unchanged.
         TextButton({ reload++ }) { Text("Reload") }
      }
      if (loading) Text("Loading records…")
      if (failed) Text("Records could not be loaded. Check your connection and access.")
      if (!loading && !failed && rows.isEmpty()) Text("No matching records.")
      if (!loading && !failed) LazyColumn(Modifier.weight(1f), state = listState) {
         if (!loading && !failed) {
            items(rows, key = { recordKey(table?.primaryKeyField, it) }) { record ->
               val meta = table
               if (meta != null) RecordListRow(
                  host,
                  tableName,
                  meta,
                  record,
                  { host.openRecord(record, tableName) }
               )
            }
         }
      } else Spacer(Modifier.weight(1f))
      if (!failed) Paging(
         offset,
         rows.size,
         count,
         PAGE_SIZE,
         loading
      ) { offset = it }
   }
   if (filterOpen && table != null) RecordFilterDialog(table!!, filterField, filterValue, { filterOpen = false }) { f, q ->
      filterField = f
      filterValue = q
      offset = 0
      filterOpen = false
   }
}
