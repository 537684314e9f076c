/*
 * Serializable table name and record ID, with an app name that defaults to null and hasParent
 * defaulting to false.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import kotlinx.serialization.Serializable

@Serializable
data class RecordRoute(
	val tableName: String,
	val recordId: String,
	val appName: String? = null,
	val hasParent: Boolean = false
)
