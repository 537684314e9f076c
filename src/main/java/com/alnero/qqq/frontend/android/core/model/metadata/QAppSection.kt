package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable

/**
 * A labelled group of an app's tables, processes and reports, by name.
 */
@Serializable
data class QAppSection(
    val name: String? = null,
    val label: String? = null,
    val icon: QIcon? = null,
    val tables: List<String>? = null,
    val processes: List<String>? = null,
    val reports: List<String>? = null,
) {
    fun hasContent(): Boolean = !tables.isNullOrEmpty() || !processes.isNullOrEmpty() || !reports.isNullOrEmpty()

    /** The navigation node for one of this section's tables. */
    fun tableToMetaData(tableName: String): QAppTreeNode = QAppTreeNode(tableName, tableName, QAppNodeType.TABLE)
}
