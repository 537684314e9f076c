/*
 * Serializable table name with an optional app name that defaults to null.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import kotlinx.serialization.Serializable

@Serializable
data class TableRoute(
	val name: String,
	val appName: String? = null
)
