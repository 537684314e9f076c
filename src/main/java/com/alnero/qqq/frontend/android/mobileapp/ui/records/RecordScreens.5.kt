package com.alnero.qqq.frontend.android.mobileapp.ui.records

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.alnero.qqq.frontend.android.core.model.RecordData
import com.alnero.qqq.frontend.android.core.model.formatted
import com.alnero.qqq.frontend.android.core.model.metadata.QTableMetaData
import com.alnero.qqq.frontend.android.core.model.recordGroups
import com.alnero.qqq.frontend.android.mobileapp.ui.localNavigationBackAction
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

import java.util.concurrent.CancellationException

/** Pluggable attachment UI for the record screen (Photos tab and photo capture), provided by the host;
 *  the default shows nothing. */
val LocalRecordAttachments = compositionLocalOf<@Composable (QViewModel, String, String, RecordAttachmentUi) -> Unit> { { _, _, _, _ -> } }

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
   val hostBack = localNavigationBackAction.current
   // Back is always consumed here; without a host action it pops the navigator stack.
   BackHandler { if (hostBack != null) hostBack() else host.qNavigator.popStack() }

   /* record and table state are keyed on the session so a new session starts from a fresh load. */
   var record by remember(tableName, recordId, host.sessionUUID) { mutableStateOf<RecordData?>(null) }
   /* table metadata drives the sections (recordGroups) and the related-association tabs. */
   var table by remember(tableName, recordId, host.sessionUUID) { mutableStateOf<QTableMetaData?>(null) }
   // Not keyed on the session; each load resets it at its start instead.
   var failed by remember { mutableStateOf(false) }
   // Only its change matters: any increment restarts the load.
   var reloadCount by remember { mutableStateOf(0) }
   /* a single selected tab: 0 = Details, then one tab per related association, then Photos last. */
   var selectedTab by rememberSaveable(tableName, recordId, host.sessionUUID) { mutableStateOf(0) }
   /* which section's fields are shown in the Details tab; -1 = collapsed. */
   var selectedGroup by rememberSaveable(tableName, recordId, host.sessionUUID) { mutableStateOf(-1) }
   // Menu open flags are plain remember, so an open menu closes on a configuration change.
   var recordActionsOpen by remember { mutableStateOf(false) }
   var sectionsOpen by remember { mutableStateOf(false) }
   /* whether the photo capture is open; saved across configuration changes. */
   var captureOpen by rememberSaveable(tableName, recordId, host.sessionUUID) { mutableStateOf(false) }
   /* reported by the attachment UI; gates the "Capture photo" menu item. */
   var photoAvailable by remember(tableName, recordId, host.sessionUUID) { mutableStateOf(false) }
   val recordAttachments = LocalRecordAttachments.current
   // Keeps each related tab's saved state while it is not composed, so switching back restores it.
   val tabHolder = rememberSaveableStateHolder()

   // Bumping reloadCount re-keys this effect, which cancels any load still running and starts a
   // new one.
   LaunchedEffect(tableName, recordId, host.sessionUUID, reloadCount) {
      // Record is not cleared here, so on Reload the old record stays on screen until the new one
      // arrives or the load fails.
      failed = false
      try
      {
         // Metadata and record load one after the other; if either throws, neither table nor
         // record is updated.
         val meta = host.qqqRepository.getTableMetaData(tableName)
         val rec = host.qqqRepository.getRecord(tableName, recordId)
         /* the loaded record must be the requested one, of the requested table. */
         check(meta.primaryKeyField?.let { rec.id(it) } == recordId)
         // A record that carries no table name is accepted; only a differing one is rejected.
         check(rec.tableName == null || rec.tableName == tableName)
         table = meta
         record = rec
      }
      catch (ce: CancellationException) { throw ce }   // never swallow cancellation into the failed UI
      catch (e: Exception) { failed = true }
   }

   val current = record
   when
   {
      // Failed is tested first, so a failed reload replaces a record that was already shown.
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
         // Table is assigned before record in the same load and both reset on the same keys, so a
         // non-null record means table was set.
         val tableMeta = table!!
         val associations = tableMeta.associations ?: emptyList()
         val sections = recordGroups(tableMeta)
         val relatedCount = associations.size
         // The Photos tab comes after Details and the related tabs; for example, 3 associations
         // give Details 0, related 1–3 and Photos 4.
         val photoTab = relatedCount + 1
         Column(Modifier.fillMaxSize().testTag("record.details"))
         {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
               verticalAlignment = Alignment.CenterVertically)
            {
               Column(Modifier.weight(1f))
               {
                  /* the record label, capped at two lines and ellipsized beyond that. */
                  val labelDisplay = (current.recordLabel ?: recordId)
                  Text(labelDisplay, style = MaterialTheme.typography.titleMedium,
                     overflow = TextOverflow.Ellipsis,
                     maxLines = 2)
                  Text(tableMeta.label, style = MaterialTheme.typography.labelMedium)
               }
               Box
               {
                  val recordActionsClick = { recordActionsOpen = true }
                  TextButton(onClick = recordActionsClick) { Text("More ▾") }
                  val recordActionsShow = recordActionsOpen
                  val recordActionsDismiss = { recordActionsOpen = false }
                  DropdownMenu(expanded = recordActionsShow, onDismissRequest = recordActionsDismiss)
                  {
                     // Stays disabled until the attachment UI reports availability; the default
                     // LocalRecordAttachments never reports, so it is never enabled then.
                     DropdownMenuItem(text = { Text("Capture photo") },
                        onClick = {
                           recordActionsOpen = false
                           captureOpen = true
                        },
                        enabled = photoAvailable)
                     DropdownMenuItem(text = { Text("Reload") },
                        onClick = {
                           recordActionsOpen = false
                           reloadCount = reloadCount + 1
                        })
                  }
               }
            }
            if (hasParent)
            {
               // The stack is popped only from the requestLeave callback, after the "Back to
               // parent?" prompt.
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
                  val tabClick = { selectedTab = i }
                  Tab(selected = tabSelected, onClick = tabClick, text = { Text(label) })
               }
            }
            // The weight gives the tab content the height left below the header and the tab strip.
            Box(Modifier.weight(1f))
            {
               /* Details — selected tab 0: the section menu + the collapsible sections with their fields.
                * The section menu stays OUTSIDE the scrolling details column. */
               if (selectedTab == 0)
               {
                  Column(Modifier.fillMaxSize())
                  {
                     Box
                     {
                        val sectionsClick = { sectionsOpen = true }
                        TextButton(onClick = sectionsClick) { Text("Sections (${sections.size})") }
                        val sectionsShow = sectionsOpen
                        val sectionsDismiss = { sectionsOpen = false }
                        DropdownMenu(expanded = sectionsShow, onDismissRequest = sectionsDismiss)
                        {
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
                     // Only the section list scrolls; the Sections menu above it stays in place.
                     Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp))
                     {
                        sections.forEachIndexed { i, section ->
                           /* tapping a section heading toggles it open or collapsed. */
                           val groupTitleClick = { selectedGroup = if (selectedGroup == i) -1 else i }
                           TextButton(onClick = groupTitleClick, modifier = Modifier.fillMaxWidth().testTag("record.section:${section.label}"))
                           {
                              // A minus sign marks an open section and a plus a collapsed one.
                              Text("${if (selectedGroup == i) "\u2212" else "+"} ${section.label} (${section.fields.size})",
                                 modifier = Modifier.fillMaxWidth(), style = MaterialTheme.typography.titleMedium)
                           }
                           // Only the open section's fields are composed; one section is open at a
                           // time.
                           if (selectedGroup == i)
                              for (field in section.fields)
                                 Column(Modifier.padding(vertical = 6.dp))
                                 {
                                    Text(field.label, style = MaterialTheme.typography.labelMedium,
                                       color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    Text(current.formatted(field))
                                 }
                           HorizontalDivider()
                        }
                     }
                  }
               }
               /* a related-record tab — only the selected relationship is composed, with its state kept per tab. */
               if (selectedTab in 1..relatedCount) tabHolder.SaveableStateProvider(key = "related:$selectedTab")
               {
                  // Tab 1 maps to associations[0], because index 0 is Details.
                  RelatedRecords(host, tableName, recordId, current, associations[selectedTab - 1])
               }
               /* the attachment UI is always composed: it shows the Photos tab when selected and hosts the
                * photo capture opened from the actions menu. */
               val onPhotoTab = selectedTab == photoTab
               val captureOpenShow = captureOpen
               val captureOpenDismiss = { captureOpen = false }
               val photoAvailableChanged = { available: Boolean -> photoAvailable = available }
               val recordTitle = current.recordLabel ?: recordId
               // This is composed on every tab, so the capture opened from the menu works anywhere
               // and photoAvailable is reported before Photos is opened.
               recordAttachments(host, tableName, recordId, RecordAttachmentUi(
               onPhotoTab,
               captureOpenShow, captureOpenDismiss,
               photoAvailableChanged, recordTitle))
            }
         }
      }
   }
}
