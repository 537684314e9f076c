package io.callador.mobile.scanner

import androidx.compose.runtime.MutableState

import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

/**
 * Derives the session screen from the view model and the host's state. While the device screen is
 * shared the frame counts as ready; otherwise it is ready only once the screen has been rendered.
 */
internal class SessionScreenProvider(
   private val qViewModel: QViewModel,
   private val activity: ScannerActivity,
   private val deviceSharing: DeviceScreenSharing,
   private val location: ForegroundLocationState,
   private val approvedState: MutableState<Boolean>,
   private val renderedScreenState: MutableState<SessionScreen?>
) : () -> SessionScreen {
   override fun invoke(): SessionScreen {
      // Only whether capture bounds exist matters here, not their values.
      var screen = sessionScreen(
         qViewModel,
         activity.resumed,
         activity.focused,
         approvedState.value,
         activity.captureBounds != null
      )
      // While sharing, frames come from the device screen, so the app's rendered state does not
      // gate readiness.
      screen = if (deviceSharing.active) {
         screen.copy(
            frameReady = true,
            deviceLocation = location.report,
            captureMode = CaptureMode.DEVICE_SCREEN
         )
      } else {
         // Ready only while the derived screen equals the last rendered one, so any field change
         // clears it until the next render.
         screen.copy(
            frameReady = screen.frameReady && screen == renderedScreenState.value?.copy(safeLiveScreenLabel = null, nonSensitiveAppStateKey = null),
            deviceLocation = location.report
         )
      }
      return screen
   }
}
