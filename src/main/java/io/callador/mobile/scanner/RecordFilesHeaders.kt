package io.callador.mobile.scanner

/** Supplies the current device credential headers for record file requests. */
internal class RecordFilesHeaders(
   private val receiver: DeviceCredentials
) : () -> Map<String, String> {
   /**
    * headers() is called on every invocation rather than held as a snapshot.
    */
   override fun invoke(): Map<String, String> = receiver.headers()
}
