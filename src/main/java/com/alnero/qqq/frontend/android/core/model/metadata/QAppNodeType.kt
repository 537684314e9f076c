/*
 * Lists the kinds of app tree node, which QAppNodeTypeSerializer writes and reads as their plain
 * names.
 */
package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable

@Serializable(with = QAppNodeTypeSerializer::class)
enum class QAppNodeType
{
   UNKNOWN, TABLE, PROCESS, REPORT, APP
}
