package io.callador.mobile.scanner

/**
 * The server side of a remote session; HTTP failures throw UiApiException with their status.
 */
internal interface MobileSessionTransport {
   suspend fun heartbeat(session: String, screen: SessionScreen): SessionHeartbeat
   suspend fun screen(session: String, leaseId: String, sequence: Long, frame: ScreenFrame)
   suspend fun end(session: String, reason: String)
}
