/*
 * Renders a scrollable home screen of tiles, built from an app's metadata or, when no metadata is
 * given, from the instance's app tree. QAppHomeGridLayout derives several lists from the children
 * and sections, emits them as LazyColumn items, and draws every tile through Tile. A tile click
 * either goes through the optional navigator or writes three remembered state values. Setting the
 * open flag makes NotYetImplementedDialog appear after the list. The dialog only clears that
 * shared flag, on Cancel or on dismiss, and that removes it at the next recomposition.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.apps

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alnero.qqq.frontend.android.core.model.metadata.QAppMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.QAppNodeType
import com.alnero.qqq.frontend.android.core.model.metadata.QAppSection
import com.alnero.qqq.frontend.android.core.model.metadata.QAppTreeNode
import com.alnero.qqq.frontend.android.core.model.metadata.QIcon
import com.alnero.qqq.frontend.android.core.model.metadata.QInstance
import com.alnero.qqq.frontend.android.mobileapp.R
import com.alnero.qqq.frontend.android.mobileapp.ui.QNavigator
import com.alnero.qqq.frontend.android.mobileapp.ui.utils.DynamicIcon

/*
Home grid for an app (or for the whole instance, when no app is given): a row of tiles for the child apps and for
children not listed in any section, followed by one block per section, with tiles for its tables, processes and reports.
 */

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun QAppHomeGridLayout(qInstance: QInstance, modifier: Modifier = Modifier, data: QAppMetaData? = null, navigator: QNavigator? = null)
{
    // Falls back to the instance's app tree whenever data?.children yields null, including when no
    // metadata is passed at all.
    val children = data?.children ?: qInstance.appTree
    val apps = children.filter { it.type == QAppNodeType.APP }
    val sections = (data?.sections ?: listOf<QAppSection>())
    // Collects every name that appears in any section's tables, processes or reports, treating
    // null lists as empty. These names are kept out of the top row so they show only inside their
    // section block. Example: tables [orders] plus processes [ship] gives {orders, ship}, so a
    // TABLE child named orders is dropped from otherChildren. An APP named orders stays, because
    // apps are split off by type first.
    val otherSectionNames = sections.flatMap { s -> (s.tables ?: listOf<String>()) + (s.processes ?: listOf()) + (s.reports ?: listOf()) }.toSet()
    val otherChildren = children.filter { it.type != QAppNodeType.APP && !otherSectionNames.contains(it.name) }

    val widgets = data?.widgets ?: listOf()

    // This is the tile width in dp and also the height of its icon box.
    val generalSize = 100

    // These three states are shared by every click handler and the dialog call after the list.
    // Handlers set the title and body before the flag, so the dialog opens with the new text.
    val isDialogOpen = remember { mutableStateOf(false) }
    val dialogTitle = remember { mutableStateOf("") }
    val dialogBody = remember { mutableStateOf("") }

    LazyColumn(
        modifier = modifier.fillMaxWidth().padding(top = 8.dp),
    )
    {
        // todo - add widgets - row of 2's... widget frame, then title, text, etc...
        if (widgets.isNotEmpty())
        {
            item {
                Text(text = "Widgets coming soon", fontSize = 20.sp)
            }
        }

        // Shows only when there are no children, no sections (null or empty) and no widgets. The
        // top FlowRow item below is still emitted even then, just with no tiles in it.
        if (children.isEmpty() && data?.sections.isNullOrEmpty() && widgets.isEmpty())
        {
            item {
                Text(
                    text = "This app has no tables, processes, or reports specified.",
                    fontSize = 18.sp,
                    modifier = Modifier.padding(top = 20.dp)
                )
            }
        }

        // The whole top row is a single LazyColumn item, so all app and other-child tiles wrap
        // inside one FlowRow instead of being composed lazily one by one.
        item {
            FlowRow(
                modifier = Modifier.padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
            )
            {
                // When the navigator is null, the safe call makes an app tile click do nothing,
                // whereas other tiles in this row open the dialog.
                if (apps.isNotEmpty())
                {
                    // App tiles navigate to the app; those without an icon get a default QIcon.
                    apps.forEach { node ->
                        Tile(node.label, node.icon ?: QIcon(name="string"), generalSize,node.name) { navigator?.navigateTo(node) }
                    }
                }

                otherChildren.forEach { node ->
                    Tile(node.label, node.icon ?: QIcon(name="string"), generalSize,node.name) {
                        // Tables and processes open; anything else (reports) gets the dialog.
                        if (navigator != null && (node.type == QAppNodeType.TABLE || node.type == QAppNodeType.PROCESS))
                        {
                            navigator.navigateTo(node)
                        }
                        else
                        {
                            // This branch also runs for tables and processes when the navigator is
                            // null, so without a navigator every non-app tile here shows the
                            // dialog.
                            dialogTitle.value = "Not-implemented yet!"
                            dialogBody.value = "You attempted to click on: ${node.label}; but we haven't finished that in our mobile app yet."
                            isDialogOpen.value = true
                        }
                    }
                }
            }
        }

        // Each section that passes hasContent adds four items: its label, a divider, a row of
        // table tiles, and a combined row of process and report tiles. A null label shows as empty
        // text.
        data?.sections?.forEach { section ->
            if (section.hasContent())
            {
                item {
                    Text(text = section.label ?: "", fontSize = 20.sp, modifier = Modifier.padding(start = 12.dp, top = 16.dp))
                }

                item {
                    HorizontalDivider(modifier = Modifier.padding(start = 12.dp, end = 12.dp, top = 2.dp, bottom = 0.dp), thickness = 0.5.dp)
                }

                item {
                    FlowRow(
                        modifier = Modifier.padding(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(2.dp),
                    )
                    {
                        // Table tiles use a fixed material icon and use the table name as both
                        // label and test tag. The println after the elvis runs when the left side
                        // is null, which includes the case of a null navigator.
                        section.tables?.forEach { tableName ->
                            Tile(tableName, QIcon(name = "table_rows",category = "material",isCss = false), generalSize, tableName) {
                                navigator?.navigateTo(section.tableToMetaData(tableName)) ?: println("Clicked on tile: $tableName (no nav)")
                            }
                        }
                    }
                }

                item {
                    FlowRow(
                        modifier = Modifier.padding(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(2.dp),
                    )
                    {
                        section.processes?.forEach { processName ->
                            Tile(processName, QIcon(name = "choreography",category = "material",isCss = false), generalSize, processName) {
                                // Builds a process node on the spot. Its label comes from the
                                // instance's process metadata, or falls back to the bare name.
                                // Example: if "ship" is not in qInstance.processes, the node gets
                                // label "ship".
                                navigator?.navigateTo(QAppTreeNode(processName, qInstance.processes?.get(processName)?.label ?: processName, QAppNodeType.PROCESS)) ?: println("Clicked on tile: $processName (no nav)")
                            }
                        }

                        // Reports go into the same FlowRow as processes, so their tiles wrap
                        // straight after the last process tile.
                        section.reports?.forEach { reportName ->
                            Tile(reportName, QIcon(name = "leaderboard",category = "material",isCss = false), generalSize, reportName) {
                                // Reports do not run in this client, so their tiles get the same dialog as other unfinished tiles.
                                dialogTitle.value = "Not-implemented yet!"
                                // This body uses the raw report name, while the top-row dialog
                                // uses the node's label.
                                dialogBody.value = "You attempted to click on: ${reportName}; but we haven't finished that in our mobile app yet."
                                isDialogOpen.value = true
                            }
                        }
                    }
                }
            }
        }

    }

    // The dialog is composed outside the LazyColumn. Reading the flag here makes this composable
    // recompose when any tile sets it.
    if (isDialogOpen.value)
    {
        NotYetImplementedDialog(dialogTitle.value, dialogBody.value, isDialogOpen)
    }
}

/**
 * Draws one fixed-width tile: an icon box over a centered label. The click target covers the whole
 * column, label included. The testTag lets UI tests find a tile by its table, process, report or
 * node name.
 */
@Composable
private fun Tile(label: String, icon: QIcon, generalSize: Int, testTag: String, onClick: () -> Unit)
{
    Column(
        modifier = Modifier
            .padding(8.dp)
            .width(generalSize.dp)
            .testTag(testTag)
            .clickable(onClick = onClick)
    )
    {
        Box(
            modifier = Modifier.fillMaxWidth()
                .width((generalSize - 12).dp)
                .height(generalSize.dp).align(Alignment.CenterHorizontally)
        )
        {
            // The inner box paints a near-white rounded background with a light border at the same
            // 16dp radius. The 12dp padding insets the icon from that border.
            Box(modifier = Modifier
                .background(Color(254, 254, 254), shape = RoundedCornerShape(16.dp))
                .border(2.dp, Color(240, 240, 240), shape = RoundedCornerShape(16.dp))
                .padding(12.dp)
            )
            {
                DynamicIcon(icon, R.drawable.apps, Modifier.fillMaxSize())
            }
        }

        // The label wraps to at most three lines, and any longer text is cut off with an ellipsis.
        Text(
            text = label,
            modifier = Modifier.fillMaxWidth(),
            fontSize = 12.sp,
            lineHeight = 18.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            maxLines = 3
        )
    }
}

/**
 * Shows a warning dialog whose only button is Cancel, since confirmButton is empty. Cancel, a tap
 * outside and back all set isOpen to false. The caller owns the flag and decides when to show the
 * dialog again.
 */
@Composable
fun NotYetImplementedDialog(title: String, body: String, isOpen: MutableState<Boolean>)
{
    AlertDialog(
        onDismissRequest = { isOpen.value = false },
        confirmButton = { },
        dismissButton = { TextButton(onClick = { isOpen.value = false }) { Text("Cancel") } },
        icon = { Icon(Icons.Filled.Warning, contentDescription = "Warning", tint = Color.Red) },
        title = { Text(title) },
        text = { Text(body) }
    )
}
