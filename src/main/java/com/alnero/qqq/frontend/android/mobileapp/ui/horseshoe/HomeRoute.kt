/*
 * Declares a serializable singleton with no properties, so its encoded form carries no fields.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import kotlinx.serialization.Serializable

@Serializable
object HomeRoute
