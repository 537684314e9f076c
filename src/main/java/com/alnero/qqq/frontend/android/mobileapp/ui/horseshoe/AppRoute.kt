/*
 * Holds a single name string in a data class that kotlinx.serialization can encode and decode,
 * with equality by value.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import kotlinx.serialization.Serializable

@Serializable
data class AppRoute(val name: String)
