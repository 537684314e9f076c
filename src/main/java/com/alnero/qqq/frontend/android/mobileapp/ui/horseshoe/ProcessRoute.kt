/*
 * Serializable route value naming a process, with an optional app name defaulting to null.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import kotlinx.serialization.Serializable

@Serializable
data class ProcessRoute(
   val name: String,
   val appName: String? = null,
)
