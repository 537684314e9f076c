/*
 * Serializable metadata naming an association, the table it reaches, and the join that links them.
 */
package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable

@Serializable
data class QRecordAssociation(
    val name: String,
    val associatedTableName: String,
    val join: QRecordJoin
)
