/*
 * Defines shared Compose color constants on a singleton object, each built from integer RGB
 * channels in 0–255 with full opacity.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.utils

import androidx.compose.ui.graphics.Color

object Colors
{
   val SUCCESS = Color(red = 43, green = 163, blue = 63)
   val WARNING = Color(red = 204, green = 132, blue = 2)
   val ERROR = Color(red = 251, green = 65, blue = 65)
   val INFO = Color(red = 69, green = 140, blue = 255)
   val MUTED = Color(red = 123, green = 128, blue = 154)
}
