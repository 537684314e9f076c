/*
 * Builds the contents of the app's modal navigation drawer: a title, a scrollable list holding
 * Home and one entry per APP node of the loaded instance, and a fixed footer with Settings and
 * Diagnostics. The sheet writes its measured width into a caller-owned MutableIntState. The view
 * model's navigator decides which entry shows as selected. Every click handler first closes the
 * drawer through TopLevelAppState, then navigates or sets a caller-owned open flag.
 */
package com.alnero.qqq.frontend.android.mobileapp

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.alnero.qqq.frontend.android.core.model.metadata.QAppNodeType
import com.alnero.qqq.frontend.android.core.model.metadata.QAppTreeNode
import com.alnero.qqq.frontend.android.core.model.metadata.QInstance
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.LoadState
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.TopLevelAppState

@Composable
internal fun QMobileAppMainDrawerContent(
    drawerWidth: MutableIntState,
    title: String,
    businessReady: Boolean,
    qViewModel: QViewModel,
    topLevelAppState: TopLevelAppState,
    settingsOpen: MutableState<Boolean>,
    openDiagnostics: (() -> Unit)?,
    diagnosticsOpen: MutableState<Boolean>,
) {
    // Keyed on drawerWidth, so the same callback is reused across recompositions, and a new one is
    // made only when a different state object is passed in.
    val sizeChanged = remember(drawerWidth) {
        drawerWidthChanged(drawerWidth)
    }
    ModalDrawerSheet(
        modifier = Modifier.onSizeChanged(onSizeChanged = sizeChanged),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(all = 16.dp),
            )
            // weight(1f) gives this column all height left over after the title and footer, so
            // only the app list scrolls and the footer stays pinned at the bottom.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
            ) {
                // When businessReady is false this area stays empty, but Settings and Diagnostics
                // below remain reachable.
                if (businessReady) {
                    NavigationDrawerItem(
                        label = { Text("Home") },
                        selected = qViewModel.qNavigator.atHome,
                        onClick = { navigateHomeAction(topLevelAppState, qViewModel) },
                        modifier = Modifier.testTag("drawer.home"),
                    )
                    // only nodes of type APP from the loaded instance's app tree are listed
                    val navigationApps =
                        (qViewModel.qInstanceLoadState as? LoadState.Success<QInstance>)
                            ?.value
                            ?.appTree
                            ?.filter { it.type == QAppNodeType.APP }
                            ?: emptyList()
                    // If the load state is not a Success (still loading or failed), the safe cast
                    // yields null and the list falls back to empty, so only Home is shown.
                    // Selection and test tags are matched by node.name, so two APP nodes with the
                    // same name would both appear selected.
                    navigationApps.forEach { node ->
                        NavigationDrawerItem(
                            label = {
                                appItemLabel(node)
                            },
                            selected = qViewModel.qNavigator.currentAppName == node.name,
                            onClick = { navigateToAppAction(topLevelAppState, qViewModel, node) },
                            modifier = Modifier.testTag("drawer.app:${node.name}"),
                        )
                    }
                }
            }
            HorizontalDivider()
            Column(modifier = Modifier.padding(vertical = 8.dp)) {
                NavigationDrawerItem(
                    label = { Text("Settings") },
                    selected = false,
                    onClick = { openSettingsAction(topLevelAppState, settingsOpen) },
                    modifier = Modifier.testTag("drawer.settings"),
                )
                NavigationDrawerItem(
                    label = { Text("Diagnostics") },
                    selected = false,
                    onClick = { openDiagnosticsAction(topLevelAppState, openDiagnostics, diagnosticsOpen) },
                    modifier = Modifier.testTag("drawer.diagnostics"),
                )
            }
        }
    }
}

/**
 * Records the sheet's measured width.
 */
private fun drawerWidthChanged(drawerWidth: MutableIntState): (IntSize) -> Unit = { size ->
    drawerWidth.intValue = size.width
}

/**
 * The drawer is closed before goHome is called on the navigator.
 */
private fun navigateHomeAction(topLevelAppState: TopLevelAppState, qViewModel: QViewModel) {
    topLevelAppState.closeNavDrawer()
    qViewModel.qNavigator.goHome()
}

@Composable
private fun appItemLabel(node: QAppTreeNode) {
    Text(node.label)
}

/**
 * The node passed to navigateTo is the whole tree node, not just its name.
 */
private fun navigateToAppAction(topLevelAppState: TopLevelAppState, qViewModel: QViewModel, node: QAppTreeNode) {
    topLevelAppState.closeNavDrawer()
    qViewModel.qNavigator.navigateTo(node)
}

/**
 * Setting the caller's settingsOpen flag to true is the only thing this does to show settings; the
 * caller reads that flag to display them.
 */
private fun openSettingsAction(topLevelAppState: TopLevelAppState, settingsOpen: MutableState<Boolean>) {
    topLevelAppState.closeNavDrawer()
    settingsOpen.value = true
}

/**
 * The host's diagnostics screen when the host gives one, else the in-app dialog.
 */
private fun openDiagnosticsAction(topLevelAppState: TopLevelAppState, openDiagnostics: (() -> Unit)?, diagnosticsOpen: MutableState<Boolean>) {
    // The drawer closes on both routes. A non-null host callback takes precedence, and in that
    // case diagnosticsOpen is left untouched.
    topLevelAppState.closeNavDrawer()
    if (openDiagnostics != null) {
        openDiagnostics()
    } else {
        diagnosticsOpen.value = true
    }
}
