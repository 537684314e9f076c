package io.callador.mobile.scanner

/**
 * Pauses session viewing when the system stops sharing and allows it once sharing starts.
 */
internal class ScannerHostSharingSetup(
    private val deviceSharing: DeviceScreenSharing,
    private val sessions: MobileSessionController,
) : () -> Unit {
    /**
     * A system-initiated stop only pauses viewing, and a later start allows it again.
     */
    override fun invoke() {
        deviceSharing.onSystemStop = sessions::pauseViewing
        deviceSharing.onStarted = sessions::allowViewing
    }
}
