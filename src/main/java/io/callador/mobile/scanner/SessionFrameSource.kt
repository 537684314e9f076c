package io.callador.mobile.scanner

/**
 * Captures a frame for a screen lease, either from the shared device screen or from the app
 * window's capture bounds; returns null while those bounds are unknown.
 */
internal class SessionFrameSource(
   private val sharing: DeviceScreenSharing,
   private val activity: ScannerActivity
) : suspend (ScreenLease) -> ScreenFrame? {
   override suspend fun invoke(lease: ScreenLease): ScreenFrame? {
      // Device screen leases never depend on the app's capture bounds.
      if (lease.captureMode == CaptureMode.DEVICE_SCREEN) return sharing.frame(lease)
      // Null means no frame yet, and callers must handle it rather than capture without bounds.
      val bounds = activity.captureBounds ?: return null
      return captureAppScreen(activity.window, bounds, lease)
   }
}
