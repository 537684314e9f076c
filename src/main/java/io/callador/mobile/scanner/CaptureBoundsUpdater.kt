/*
 * Stores a layout's window-relative bounds on the activity as an integer Rect, replacing any
 * earlier value on each call.
 */
package io.callador.mobile.scanner

import android.graphics.Rect

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow

/** Records the app window's content bounds for the in-app frame capture. */
internal class CaptureBoundsUpdater(
   private val activity: ScannerActivity
) : (LayoutCoordinates) -> Unit {
   override fun invoke(coordinates: LayoutCoordinates) {
      val bounds = coordinates.boundsInWindow()
      // toInt truncates, so a left of 10.7 becomes 10.
      activity.captureBounds = Rect(
         bounds.left.toInt(),
         bounds.top.toInt(),
         bounds.right.toInt(),
         bounds.bottom.toInt()
      )
   }
}
