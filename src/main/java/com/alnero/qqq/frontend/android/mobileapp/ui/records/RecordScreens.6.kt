package com.alnero.qqq.frontend.android.mobileapp.ui.records

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.alnero.qqq.frontend.android.core.model.metadata.QRecordAssociation
import com.alnero.qqq.frontend.android.core.model.metadata.QTableMetaData
import com.alnero.qqq.frontend.android.core.model.parentMatches
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel
import java.util.concurrent.CancellationException

/**
 * Related-record section. Shows rows of the associated table
 * filtered to the parent record, with tap-through and paging.
 */
@Composable
private fun RelatedRecords(
   model: QViewModel,
   parentTable: String,
   parentId: String,
   parent: RecordData,
   association: QRecordAssociation
)
{
   // Offset survives recreation but resets to the first page when the parent, association or
   // session changes.
   var offset by rememberSaveable(parentTable, parentId, association.name, model.sessionUUID) { mutableStateOf(0) }
   // Bumping this counter re-runs the load effect with the same offset.
   var reload by remember { mutableStateOf(0) }
   var related by remember { mutableStateOf<List<RecordData>>(emptyList()) }
   var relatedTable by remember { mutableStateOf<QTableMetaData?>(null) }
   var relatedCount by remember { mutableStateOf(0L) }
   var isLoading by remember { mutableStateOf(true) }
   var loadFailed by remember { mutableStateOf(false) }
   val listState = rememberLazyListState()

   /***************************************************************************
    * Load the related table's metadata, the count of rows matching the
    * parent's join field(s) and the current page of those rows.
    ***************************************************************************/
   LaunchedEffect(parentTable, parentId, association, offset, reload, model.sessionUUID)
   {
      isLoading = true
      loadFailed = false
      try
      {
         // A missing or empty join match fails the load and shows the unavailable state.
         val match = requireNotNull(parentMatches(association, parentTable, parent))
         check(match.isNotEmpty())

         val table = model.qqqRepository.getTableMetaData(association.associatedTableName)
         for(key in match.keys)
         {
            // Every join key must be a field of the associated table, or the load fails.
            check(table.fields.containsKey(key))
         }
         relatedTable = table

         val search = RecordSearch(filterCriteria = match)
         relatedCount = model.qqqRepository.countRecords(table.name, search)

         // Page size 10 must match the Paging pageSize; offset 20 fetches rows 21 to 30.
         related = model.qqqRepository.searchRecords(table.name, requireNotNull(table.primaryKeyField), search, offset, 10)
      }
      catch(e: CancellationException)
      {
         // Cancellation when a key changes must propagate, not show as a failed load.
         throw e
      }
      catch(e: Exception)
      {
         loadFailed = true
         // Drop the previous page so stale rows never sit beside the failure message.
         related = emptyList()
      }
      finally
      {
         // Runs on failure and cancellation too; a restarted effect sets loading again.
         isLoading = false
      }
   }

   Column(
      modifier = Modifier
         .fillMaxSize()
         .padding(horizontal = 16.dp)
         .testTag("record.related:${association.associatedTableName}"),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
   )
   {
      if(isLoading)
      {
         Text("Loading related records…")
      }
      if(loadFailed)
      {
         Text("Related records are unavailable.")
         TextButton(onClick = { reload++ }) { Text("Retry") }
      }
      if(!isLoading && !loadFailed && related.isEmpty())
      {
         Text("No related records.")
      }

      LazyColumn(modifier = Modifier.weight(1f), state = listState)
      {
         // Rows are hidden while loading so the previous page can't be tapped.
         if(!isLoading && !loadFailed)
         {
            items(related)
            { record ->
               Card(
                  modifier = Modifier.fillMaxWidth(),
                  onClick = {
                     // Open the tapped row in the associated table.
                     model.openRecord(association.associatedTableName, record)
                  }
               ) { RecordRow.Row(record = record, table = relatedTable) }
            }
         }
      }

      // Paging is hidden on failure; Retry reloads the current offset.
      if(!loadFailed)
      {
         Paging(
            offset = offset,
            size = related.size,
            count = relatedCount,
            pageSize = 10,
            loading = isLoading,
            onPageChange = { offset = it }
         )
      }
   }
}
