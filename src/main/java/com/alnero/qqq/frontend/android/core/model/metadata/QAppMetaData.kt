/*
 * Holds an app's serializable metadata. Each collection is nullable but defaults to empty, so a
 * field missing from the input decodes as empty, while an explicit null stays null.
 */
package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable

@Serializable
data class QAppMetaData(
   val name: String,
   val label: String,
   val children: List<QAppTreeNode>? = emptyList(),
   val childMap: Map<String, QAppTreeNode>? = emptyMap(),
   val icon: QIcon? = null,
   val widgets: List<String>? = emptyList(),
   val sections: List<QAppSection>? = emptyList(),
   val keywords: List<String>? = emptyList()
)
{
}
