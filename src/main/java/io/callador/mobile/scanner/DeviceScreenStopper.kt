package io.callador.mobile.scanner

/** Stops device screen sharing. */
internal class DeviceScreenStopper(
   private val receiver: DeviceScreenSharing
) : () -> Unit {
   /**
    * Calls stop() directly with no checks of its own.
    */
   override fun invoke() = receiver.stop()
}
