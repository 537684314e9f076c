/*
 * Compose screens for browsing records. TableScreen lists a table's records with a search box, an
 * optional filter on one text field, and paging. RecordScreen shows one record with tabs for
 * Details, each related association (through RelatedRecords) and Photos. Each screen keeps its
 * inputs in remember or rememberSaveable state keyed on table, record and session. A
 * LaunchedEffect keyed on those inputs loads data through host.qqqRepository, so any user change
 * to a key cancels the running load and starts a new one. The attachment UI is supplied through
 * LocalRecordAttachments, and Paging is shared by the table list and the related list.
 */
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import com.alnero.qqq.frontend.android.core.model.metadata.QFieldMetaData
import kotlin.ranges.coerceAtLeast
import androidx.compose.foundation.clickable
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.text.style.TextOverflow
import com.alnero.qqq.frontend.android.core.model.summary
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import com.alnero.qqq.frontend.android.core.model.formatted
import com.alnero.qqq.frontend.android.core.model.recordGroups
import com.alnero.qqq.frontend.android.mobileapp.ui.LocalNavigationBackAction
import com.alnero.qqq.frontend.android.core.model.metadata.QRecordAssociation
import com.alnero.qqq.frontend.android.core.model.parentMatches

/**
 * Offset step for the table list's Previous and Next buttons; the table search call itself passes
 * no row limit.
 */
private const val PAGE_SIZE = 25

/**
 * Attachment UI slot, called with the view model, table name, record id and the RecordAttachmentUi
 * callbacks. The default lambda draws nothing and never calls photoAvailableChanged, so without a
 * provider Capture photo stays disabled.
 */
public val LocalRecordAttachments = compositionLocalOf<
        @Composable (QViewModel, String, String, RecordAttachmentUi) -> Unit
    > { { _, _, _, _ -> } }

@Composable
public fun TableScreen(host: QViewModel, tableName: String) {
   // The saveable inputs are keyed on table and session, so opening another table or starting a
   // new session resets offset, search and filter to their initial values.
   var offset by rememberSaveable(tableName, host.sessionUUID, init = TableScreenOffsetState)
   var search by rememberSaveable(tableName, host.sessionUUID, init = TableScreenSearchState)
   var filterField by rememberSaveable(tableName, host.sessionUUID, init = TableScreenFilterFieldState)
   var filterValue by rememberSaveable(tableName, host.sessionUUID, init = TableScreenFilterValueState)
   // Plain remember, so an open filter dialog is closed again after a configuration change.
   var filterOpen by remember { mutableStateOf(false) }
   // Only ever incremented; its value matters solely as a LaunchedEffect key that forces another
   // load.
   var reload by remember { mutableStateOf(0) }
   // Kept as a MutableState object, not just a delegate, so the row key and row content helpers
   // can read the same holder. The metadata is cached here, so it is fetched once per table and
   // session.
   val tableState = remember(tableName, host.sessionUUID) { mutableStateOf<QTableMetaData?>(null) }
   var table by tableState
   // Rows and count are not keyed, so they survive a key change until the next load replaces them;
   // while loading is true the list is hidden, so stale rows are not drawn.
   var rows by remember { mutableStateOf(emptyList<RecordData>()) }
   var count by remember { mutableStateOf(0L) }
   var loading by remember { mutableStateOf(true) }
   var failed by remember { mutableStateOf(false) }
   val listState = rememberLazyListState()
   // Any change to these keys cancels the running load and starts a new one; that cancellation is
   // what makes the delay below act as a debounce.
   LaunchedEffect(tableName, offset, search, filterField, filterValue, reload, host.sessionUUID) {
      loading = true
      failed = false
      try {
         // Debounce typing before querying.
         if (search.isNotEmpty()) delay(300)
         // A null result from the repository makes requireNotNull throw, which lands in the
         // generic catch and shows the failure text.
         val metaData = table ?: requireNotNull(host.qqqRepository.getTableMetaData(tableName)).also { table = it }
         // The match map is used only when both field and value are set. For example, field "name"
         // with an empty value searches with no match at all.
         val filter = RecordSearch(
            search,
            metaData.recordSearchFields(),
            if (filterField.isEmpty() || filterValue.isEmpty()) emptyMap() else mapOf(filterField to JsonPrimitive(filterValue))
         )
         // The count is taken before the page, so the end-of-results check below can compare
         // against it.
         count = requireNotNull(host.qqqRepository.countRecords(tableName, filter))
         // Page past the end of the results: go back to the first page.
         if (offset > 0 && offset >= count) {
            offset = 0
         } else {
            // A table without a primary key field fails here, before any rows are fetched.
            rows = requireNotNull(host.qqqRepository.searchRecords(tableName, requireNotNull(metaData.primaryKeyField), filter, offset))
         }
      } catch (e: CancellationException) { throw e } catch (e: Exception) { failed = true; rows = emptyList() }
      // Not in a finally: a cancelled load leaves the flag to the load that replaced it.
      loading = false
   }
   Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
      // A new search text also resets offset to 0, so each query starts on its first page.
      OutlinedTextField(
         search,
         {
            search = it
            offset = 0
         },
         label = { Text("Search") },
         singleLine = true,
         modifier = Modifier.fillMaxWidth().testTag("records.search")
      )
      Row(verticalAlignment = Alignment.CenterVertically) {
         // The button stays disabled until the metadata is loaded and has at least one text field.
         // The dialog needs that, because it falls back to the first text field.
         val textFilterFields = table?.textFields().orEmpty()
         TextButton({ filterOpen = true }, enabled = textFilterFields.isNotEmpty()) {
            // The label depends only on the value, because the filter takes effect only when a
            // value is set.
            Text(if (filterValue.isEmpty()) "Filter" else "Filter applied")
         }
         // Clear appears only when something is set. It resets search, filter and offset together,
         // so the next load runs once with all of them cleared.
         if (search.isNotEmpty() || filterValue.isNotEmpty()) TextButton({
            search = ""
            filterField = ""
            filterValue = ""
            offset = 0
         }) { Text("Clear") }
         // The metadata is already cached in tableState, so Reload refetches only the count and
         // the page.
         TextButton({ reload++ }) { Text("Reload") }
      }
      if (loading) Text("Loading records…")
      if (failed) Text("Records could not be loaded. Check your connection and access.")
      if (!loading && !failed && rows.isEmpty()) Text("No matching records.")
      // When the list is hidden, the weighted Spacer takes its place, so the paging controls stay
      // at the bottom.
      if (!loading && !failed) LazyColumn(Modifier.weight(1f), state = listState) {
         if (!loading && !failed) {
            // Each row is keyed by its primary-key value and opens its record through the navigator.
            if (table != null) items(
               rows.size,
               TableScreenItemKey({ TableScreenPrimaryKey(tableState)(it as RecordData) }, rows),
               TableScreenContentType(TableScreenNullType, rows)
            ) { TableScreenRowContent(rows, tableState, host, tableName).invoke(this, it) }
         }
      } else Spacer(Modifier.weight(1f))
      // Paging is hidden after a failure; during a load it is shown but disabled.
      if (!failed) Paging(
         offset,
         rows.size,
         count,
         PAGE_SIZE,
         loading
      ) { offset = it }
   }
   // Applying a filter stores the field and value, returns to the first page and closes the
   // dialog. Those state changes trigger a single reload.
   if (filterOpen && table != null) RecordFilterDialog(table!!, filterField, filterValue, { filterOpen = false }) { f, q ->
      filterField = f
      filterValue = q
      offset = 0
      filterOpen = false
   }
}

// Dialog that picks one of the table's text fields and a value to filter all records by.
@Composable
private fun RecordFilterDialog(table: QTableMetaData, initialField: String, initialValue: String, close: () -> Unit, apply: (String, String) -> Unit) {
  // Must not be empty: fields.first() below throws NoSuchElementException otherwise, which
  // TableScreen prevents by disabling the Filter button.
  val fields = table.textFields()
  // Starts on the stored field if it is still one of the text fields, otherwise on the first one.
  // Plain remember reads the initial values only when the dialog enters composition, so each
  // opening starts from the screen's current filter.
  var field by remember { mutableStateOf(fields.firstOrNull { it.name == initialField } ?: fields.first()) }
  var value by remember { mutableStateOf(initialValue) }
  var fieldMenuOpen by remember { mutableStateOf(false) }
  // Confirm trims the value: "  abc " becomes "abc", and an all-space value becomes "", which
  // TableScreen treats as no filter. Cancel and outside taps only close the dialog.
  AlertDialog(
    onDismissRequest = close,
    confirmButton = { TextButton({ apply(field.name, value.trim()) }) { Text("Use Filter") } },
    dismissButton = { TextButton(close) { Text("Cancel") } },
    title = { Text("All Records Filter") },
    text = {
      Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Box(contentAlignment = Alignment.TopStart) {
          // A blank label falls back to the field name, here and in the menu below.
          TextButton(onClick = { fieldMenuOpen = true }) { Text(field.label.ifBlank { field.name }) }
          DropdownMenu(expanded = fieldMenuOpen, onDismissRequest = { fieldMenuOpen = false }) {
            fields.forEach { available ->
              DropdownMenuItem(
                text = { Text(available.label.ifBlank { available.name }) },
                onClick = {
                  field = available
                  fieldMenuOpen = false
                })
            }
          }
        }
        // Edits stay local to the dialog until Use Filter passes them back.
        OutlinedTextField(
          value = value,
          onValueChange = { value = it },
          label = { Text("Value") },
          singleLine = true,
          modifier = Modifier.testTag("records.filter.value")
        )
      }
    })
}

/**
 * These read or write a state holder's value directly rather than through a property delegate.
 */
internal fun recordFilterField(state: MutableState<QFieldMetaData?>) = state.value
internal fun recordFilterText(state: MutableState<String>) = state.value; private fun recordFilterFlag(state: MutableState<Boolean>) = state.value
internal fun setRecordFilterFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

@Composable
private fun Paging(offset: Int, size: Int, count: Long, pageSize: Int, loading: Boolean, change: (Int) -> Unit) {
    // Shows the position text above, with Previous and Next spread to the row's edges.
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // The range uses the rows actually shown. Example: offset 25, 25 rows, count 60 gives
        // "26–50 of 60".
        Text(when { loading -> "Loading…"; count == 0L -> "0 records"; else -> "${offset + 1}–${offset + size} of $count" }, Modifier.testTag("records.count"), style = MaterialTheme.typography.labelLarge)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // Steps back one page, clamped at 0. Example: offset 10 with page size 25 goes to 0.
            TextButton(onClick = { change((offset - pageSize).coerceAtLeast(0)) }, enabled = !loading && offset > 0) { Text("Previous") }
            // Enabled while the shown rows end before the count. Example: offset 25 with 25 rows
            // of 60 gives 50 < 60, so Next is enabled; offset 50 with 10 rows gives 60, so it is
            // disabled.
            TextButton(onClick = { change(offset + pageSize) }, enabled = !loading && offset + size < count) { Text("Next") }
        }
    }
}

// The RecordRow composable draws one clickable row for a record with its label,
// a summary line, and a chevron, followed by a divider.
@Composable
internal fun RecordRow(record: RecordData, table: QTableMetaData, tag: String, open: () -> Unit) {
   // The whole row is the click target, and the caller's tag identifies it in tests.
   Row(
      Modifier
         .fillMaxWidth()
         .testTag(tag)
         .clickable(onClickLabel = "Open record", onClick = open)
         .padding(vertical = 12.dp),
      verticalAlignment = Alignment.CenterVertically,
   ) {
      Column(Modifier.weight(1f)) {
         // The title falls back to the primary key value and then to an empty string when the
         // record has no label.
         Text(
            record.recordLabel ?: table.primaryKeyField?.let(record::id).orEmpty(),
            style = MaterialTheme.typography.titleMedium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
         )
         // A second line, also capped at two lines.
         Text(
            record.summary(table),
            style = MaterialTheme.typography.bodySmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
         )
      }
      // Decorative chevron; it has no click handler of its own, because the row handles the click.
      Text("›", modifier = Modifier.padding(start = 8.dp), style = MaterialTheme.typography.titleLarge)
   }
   // The divider sits below the Row, so it is not part of the clickable area.
   HorizontalDivider()
}

/**
 * Record detail screen. Loads the table metadata and the record, then shows a header with the record label
 * and an actions menu, a tab strip (Details, one tab per related association, Photos last) and the content
 * of the selected tab. A failed load shows an in-pane message with a Retry button.
 */
@Composable
fun RecordScreen(
   host: QViewModel,
   tableName: String,
   recordId: String,
   /** True when the screen should offer a "Back to parent" action. */
   hasParent: Boolean = false)
{
   /* back uses the host-provided back action when there is one, otherwise pops the navigator stack. */
   val hostBack = LocalNavigationBackAction.current
   // BackHandler is enabled by default, so it intercepts system back whenever this screen is
   // composed.
   BackHandler { if (hostBack != null) hostBack() else host.qNavigator.popStack() }

   /* record and table state are keyed on the session so a new session starts from a fresh load. */
   var record by remember(tableName, recordId, host.sessionUUID) { mutableStateOf<RecordData?>(null) }
   /* table metadata drives the sections (recordGroups) and the related-association tabs. */
   var table by remember(tableName, recordId, host.sessionUUID) { mutableStateOf<QTableMetaData?>(null) }
   // Not keyed; each load resets it at its start instead.
   var failed by remember { mutableStateOf(false) }
   // Incremented by Retry and by the Reload menu item; as an effect key it forces another load.
   var reloadCount by remember { mutableStateOf(0) }
   /* a single selected tab: 0 = Details, then one tab per related association, then Photos last. */
   var selectedTab by rememberSaveable(tableName, recordId, host.sessionUUID, init = RecordScreenTabState)
   /* which section's fields are shown in the Details tab; -1 = collapsed. */
   var selectedGroup by rememberSaveable(tableName, recordId, host.sessionUUID, init = RecordScreenGroupState)
   var recordActionsOpen by remember { mutableStateOf(false) }
   var sectionsOpen by remember { mutableStateOf(false) }
   /* whether the photo capture is open; saved across configuration changes. */
   var captureOpen by rememberSaveable(tableName, recordId, host.sessionUUID) { mutableStateOf(false) }
   /* reported by the attachment UI; gates the "Capture photo" menu item. */
   var photoAvailable by remember(tableName, recordId, host.sessionUUID) { mutableStateOf(false) }
   // Read once per composition and called below with this record's ids.
   val recordAttachments = LocalRecordAttachments.current
   // Holds the saved state of each related tab under its own key, so a tab's saveable offset and
   // scroll survive switching away and back.
   val tabHolder = rememberSaveableStateHolder()

   // Reload does not clear record, so the old record stays visible until the new one replaces it,
   // or until the failure text takes over.
   LaunchedEffect(tableName, recordId, host.sessionUUID, reloadCount) {
      failed = false
      try
      {
         val meta = requireNotNull(host.qqqRepository.getTableMetaData(tableName))
         val rec = requireNotNull(host.qqqRepository.getRecord(tableName, recordId))
         /* the loaded record must be the requested one, of the requested table. */
         check(meta.primaryKeyField?.let { rec.id(it) } == recordId)
         // A record that reports no table name is accepted.
         check(rec.tableName == null || rec.tableName == tableName)
         // Both values are assigned only after every check passes, so a failed load never shows a
         // mismatched record.
         table = meta
         record = rec
      }
      catch (ce: CancellationException) { throw ce }   // never swallow cancellation into the failed UI
      catch (e: Exception) { failed = true }
   }

   // Copied to a local so the when branches can smart-cast it.
   val current = record
   // Failure is tested first, so a failed reload hides a previously loaded record.
   when
   {
      failed -> Column(Modifier.padding(16.dp))
      {
         Text("This record could not be loaded. It may be unavailable or access may have changed.")
         /* Retry bumps reloadCount, which re-keys the LaunchedEffect and loads again. */
         val recordRetry = { reloadCount = reloadCount + 1 }
         Button(onClick = recordRetry) { Text("Retry") }
      }
      current == null -> Text("Loading record…", modifier = Modifier.padding(16.dp))
      else            ->
      {
         // Table and record are assigned together in the load, under the same remember keys, so a
         // non-null record implies loaded metadata.
         val tableMeta = table!!
         val associations = tableMeta.associations ?: emptyList()
         val sections = tableMeta.recordGroups()
         val relatedCount = associations.size
         // Tab indices: 0 is Details, 1 to relatedCount are the associations, and the last is
         // Photos. With two associations, Photos is 3.
         val photoTab = relatedCount + 1
         Column(Modifier.fillMaxSize().testTag("record.details"))
         {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
               verticalAlignment = Alignment.CenterVertically)
            {
               Column(Modifier.weight(1f))
               {
                  /* the record label, capped at two lines and ellipsized beyond that. */
                  Text(current.recordLabel ?: recordId, style = MaterialTheme.typography.titleMedium,
                     overflow = TextOverflow.Ellipsis,
                     maxLines = 2)
                  // The table label is shown under the record title.
                  Text(tableMeta.label, style = MaterialTheme.typography.labelMedium)
               }
               Box()
               {
                  val recordActionsClick = { recordActionsOpen = true }
                  TextButton(onClick = recordActionsClick) { Text("More ▾") }
                  val recordActionsDismiss = { recordActionsOpen = false }
                  DropdownMenu(expanded = recordActionsOpen, onDismissRequest = recordActionsDismiss)
                  {
                     // Closes the menu and opens capture. The item is enabled only after the
                     // attachment UI reports that photos are available.
                     DropdownMenuItem(text = { Text("Capture photo") },
                        onClick = {
                           recordActionsOpen = false
                           captureOpen = true
                        },
                        enabled = photoAvailable)
                     // Closes the menu and bumps the reload key, so the effect runs again.
                     DropdownMenuItem(text = { Text("Reload") },
                        onClick = {
                           recordActionsOpen = false
                           reloadCount = reloadCount + 1
                        })
                  }
               }
            }
            // The pop is passed as the callback to requestLeave with its prompt, rather than
            // called directly.
            if (hasParent)
            {
               TextButton(onClick = {
                  host.qNavigator.requestLeave("Back to parent?") { host.qNavigator.popStack() }
               })
               {
                  Text("← Back to parent")
               }
            }
            /* ScrollableTabRow so Details + the related tabs fit on a phone; the stored selection is clamped
             * to the Photos tab, the last one. */
            ScrollableTabRow(selectedTabIndex = selectedTab.coerceAtMost(photoTab), edgePadding = 0.dp)
            {
               (listOf("Details") + associations.map { it.name } + "Photos").forEachIndexed { i, label ->
                  val tabSelected = selectedTab == i
                  // The tab index is saveable state keyed on table, record and session.
                  val tabClick = { selectedTab = i }
                  Tab(selected = tabSelected, onClick = tabClick, text = { Text(label) })
               }
            }
            // The weighted Box gives the selected tab's content all the height left below the
            // tabs.
            Box(Modifier.weight(1f))
            {
               /* Details — selected tab 0: the section menu + the collapsible sections with their fields.
                * The section menu stays OUTSIDE the scrolling details column. */
               if (selectedTab == 0)
               {
                  // Column for the Details tab: the section menu first, then the scrolling
                  // sections.
                  Column(Modifier.fillMaxSize())
                  {
                     Box()
                     {
                        val sectionsClick = { sectionsOpen = true }
                        // The label shows how many sections the table metadata defines.
                        TextButton(onClick = sectionsClick) { Text("Sections (${sections.size})") }
                        val sectionsDismiss = { sectionsOpen = false }
                        DropdownMenu(expanded = sectionsOpen, onDismissRequest = sectionsDismiss)
                        {
                           // Choosing a section only opens it; unlike tapping the heading below,
                           // it never collapses it.
                           sections.forEachIndexed { i, section ->
                              /* picking a section shows it and closes the menu. */
                              val groupItemClick = {
                                 selectedGroup = i
                                 sectionsOpen = false
                              }
                              DropdownMenuItem(text = { Text(section.label) },
                                 onClick = groupItemClick)
                           }
                        }
                     }
                     // Only this inner column scrolls; rememberScrollState is saveable, so the
                     // position survives configuration changes.
                     Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp))
                     {
                        sections.forEachIndexed { i, section ->
                           /* tapping a section heading toggles it open or collapsed. */
                           val groupTitleClick = { selectedGroup = if (selectedGroup == i) -1 else i }
                           TextButton(onClick = groupTitleClick, modifier = Modifier.fillMaxWidth().testTag("record.section:${section.label}"))
                           {
                              // A minus sign marks the open section and a plus sign a closed one;
                              // the number is that section's field count.
                              Text("${if (selectedGroup == i) "\u2212" else "+"} ${section.label} (${section.fields.size})",
                                 modifier = Modifier.fillMaxWidth(), style = MaterialTheme.typography.titleMedium)
                           }
                           // Only the open section's fields are composed, each as a label above
                           // its formatted value.
                           if (selectedGroup == i)
                              for (field in section.fields)
                                 Column(Modifier.padding(vertical = 6.dp))
                                 {
                                    Text(field.label, style = MaterialTheme.typography.labelMedium,
                                       color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    Text(current.formatted(field))
                                 }
                           // A divider follows every section, open or closed.
                           HorizontalDivider()
                        }
                     }
                  }
               }
               /* a related-record tab — only the selected relationship is composed, with its state kept per tab. */
               if (selectedTab in 1..relatedCount) tabHolder.SaveableStateProvider(key = "related:$selectedTab")
               {
                  // The range check above keeps selectedTab - 1 within the associations list.
                  RelatedRecords(host, tableName, recordId, current, associations[selectedTab - 1])
               }
               /* the attachment UI is always composed: it shows the Photos tab when selected and hosts the
                * photo capture opened from the actions menu. */
               val onPhotoTab = selectedTab == photoTab
               val captureOpenDismiss = { captureOpen = false }
               val photoAvailableChanged = { available: Boolean -> photoAvailable = available }
               val recordTitle = current.recordLabel ?: recordId
               // The callbacks let the attachment UI close capture and report photo availability
               // back into this screen's state.
               recordAttachments(host, tableName, recordId, RecordAttachmentUi(
               onPhotoTab,
               captureOpen, captureOpenDismiss,
               photoAvailableChanged, recordTitle))
            }
         }
      }
   }
}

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
   // Keyed on parent, association name and session; inside the tab holder's provider it is also
   // restored when returning to this tab.
   var offset by rememberSaveable(parentTable, parentId, association.name, model.sessionUUID, init = RelatedRecordsOffsetState)
   // Only ever incremented; as an effect key it forces another load.
   var reload by remember { mutableStateOf(0) }
   var related by remember { mutableStateOf<List<RecordData>>(emptyList()) }
   // Kept as a holder so the row content helper can read it; the item key lambda reads it too.
   val relatedTableState = remember { mutableStateOf<QTableMetaData?>(null) }
   var relatedTable by relatedTableState
   var relatedCount by remember { mutableStateOf(0L) }
   var isLoading by remember { mutableStateOf(true) }
   var loadFailed by remember { mutableStateOf(false) }
   // The lazy list's scroll position is remembered per related tab.
   val listState = rememberLazyListState()

   /***************************************************************************
    * Load the related table's metadata, the count of rows matching the
    * parent's join field(s) and the current page of those rows.
    ***************************************************************************/
   LaunchedEffect(parentTable, parentId, association, offset, reload, model.sessionUUID)
   {
      // Set on every run, including page changes, which hides the list until the new page arrives.
      isLoading = true
      loadFailed = false
      try
      {
         // A null from parentMatches fails the load, and the check below rejects an empty map, so
         // an unfiltered listing of the associated table is never run.
         val match = requireNotNull(association.parentMatches(parentTable, parent))
         check(match.isNotEmpty())

         // Fetched on every run, including page changes; nothing here caches it.
         val table = requireNotNull(model.qqqRepository.getTableMetaData(association.associatedTableName))
         // Each join key must be a field of the associated table, or the load fails.
         for(key in match.keys)
         {
            check(table.fields.containsKey(key))
         }
         relatedTable = table

         // The search carries only the parent matches, with no text search.
         val search = RecordSearch(matches = match)
         relatedCount = requireNotNull(model.qqqRepository.countRecords(table.name, search))

         // Page size 10 is passed explicitly and matches the pageSize given to Paging below.
         related = requireNotNull(model.qqqRepository.searchRecords(table.name, requireNotNull(table.primaryKeyField), search, offset, 10))
      }
      catch(e: CancellationException)
      {
         throw e
      }
      catch(e: Exception)
      {
         // On any other error the rows are cleared; the failure text and Retry replace the list
         // content.
         loadFailed = true
         related = emptyList()
      }
      // Not in a finally: a cancelled load leaves the flag to the load that replaced it.
      isLoading = false
   }

   // Tagged with the associated table name so each related tab can be found in tests.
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
         // Bumps the reload key to run the effect again with the same offset.
         TextButton(onClick = { reload++ }) { Text("Retry") }
      }
      // Shown only after a load completes successfully with no rows.
      if(!isLoading && !loadFailed && related.isEmpty())
      {
         Text("No related records.")
      }

      // Always composed, even while loading; its items appear only after a successful load.
      LazyColumn(modifier = Modifier.weight(1f), state = listState)
      {
         if(!isLoading && !loadFailed)
         {
            // Each row opens the tapped record in the associated table, with a way back to its parent.
            items(related.size,
               RelatedRecordsItemKey({ (it as RecordData).let { record -> relatedTable?.primaryKeyField?.let(record::id) ?: record.hashCode() } }, related),
               RelatedRecordsContentType(RelatedRecordsNullType, related))
            { RelatedRecordsRowContent(related, association, relatedTableState, model).invoke(this, it) }
         }
      }

      // Paging is hidden after a failure; its step and limit match the page size used in the
      // search.
      if(!loadFailed)
      {
         Paging(
            offset = offset,
            size = related.size,
            count = relatedCount,
            pageSize = 10,
            loading = isLoading,
            change = { offset = it }
         )
      }
   }
}

// Small read and write functions over the Compose state holders used by the
// record screen composables.

private fun readRelatedRecordsTotal(state: MutableState<Int>): Int {
    // Plain getters and setters over state holders; a read made during composition still
    // subscribes the caller to that state.
    return state.value
}

private fun writeRelatedRecordsTotal(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readRelatedPage(state: MutableState<Int>): Int {
    return state.value
}

private fun writeRelatedPage(state: MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * MutableState is invariant, so this accepts only a non-null list holder; the nullable holder
 * passed to writeRelatedRecords cannot be read here.
 */
private fun readRelatedRecords(state: MutableState<List<RecordData>>): List<RecordData> {
    return state.value
}

private fun readRelatedTableMeta(state: MutableState<QTableMetaData?>): QTableMetaData? {
    return state.value
}

/**
 * Long-typed offset holder, separate from the Int offsets that Paging uses.
 */
private fun readRelatedOffset(state: MutableState<Long>): Long {
    return state.value
}

private fun writeRelatedOffset(state: MutableState<Long>, value: Long) {
    state.value = value
}

private fun readRelatedLoading(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeRelatedLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readRelatedExpanded(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeRelatedExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}


private fun writeTableScreenQuery(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeTableScreenLabel(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeTableScreenTitle(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * These writers accept null, so passing null clears the holder.
 */
private fun writeTableScreenTable(state: MutableState<QTableMetaData?>, data: QTableMetaData?) {
    state.value = data
}

private fun writeTableScreenRecords(state: MutableState<List<RecordData>?>, list: List<RecordData>?) {
    state.value = list
}

private fun writeFilterDialogField(state: MutableState<QFieldMetaData?>, data: QFieldMetaData?) {
    state.value = data
}

private fun writeFilterDialogText(state: MutableState<String?>, value: String?) {
    state.value = value
}


private fun writeRecordScreenRecord(state: MutableState<RecordData?>, data: RecordData?) {
    state.value = data
}

private fun writeRecordScreenTable(state: MutableState<QTableMetaData?>, data: QTableMetaData?) {
    state.value = data
}


private fun writeRelatedRecords(state: MutableState<List<RecordData>?>, list: List<RecordData>?) {
    state.value = list
}

private fun writeRelatedTableMeta(state: MutableState<QTableMetaData?>, data: QTableMetaData?) {
    state.value = data
}
