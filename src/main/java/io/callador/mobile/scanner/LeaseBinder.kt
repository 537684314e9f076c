package io.callador.mobile.scanner

/** Passes a bound lease to device screen sharing. */
internal class LeaseBinder(
   private val receiver: DeviceScreenSharing
) : (Long) -> Unit {
   /**
    * The lease value is passed through to boundLease unchanged.
    */
   override fun invoke(expiresAt: Long) = receiver.boundLease(expiresAt)
}
