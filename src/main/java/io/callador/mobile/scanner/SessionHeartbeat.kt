/*
 * Parses a JSON heartbeat payload into a SessionHeartbeat, rejecting sessions that are not ACTIVE
 * and clamping each numeric field. The optional screenMirror object becomes a ScreenLease, and
 * supported capture modes default to APP_CONTENT.
 */
package io.callador.mobile.scanner

import java.time.Instant
import org.json.JSONException
import org.json.JSONObject

data class SessionHeartbeat(
    val sessionId: String,
    val intervalMillis: Long,
    val lease: ScreenLease?,
    val supportedCaptureModes: Set<CaptureMode> = setOf(CaptureMode.APP_CONTENT),
) {
    companion object {
        @Throws(JSONException::class)
        fun parse(payload: String): SessionHeartbeat {
            val json = JSONObject(payload)
            // A status other than ACTIVE throws IllegalArgumentException, while a missing status
            // throws JSONException.
            require(json.getString("status") == "ACTIVE") { "Inactive mobile session." }
            val serverTime = Instant.parse(json.getString("serverTime"))
            val screen = json.optJSONObject("screenMirror")
            // Duration is measured against serverTime rather than the device clock. For example,
            // expiresAt 10s after serverTime gives 10000, an expired lease gives 0, and anything
            // over 30s gives 30000. An unknown captureMode makes valueOf throw.
            val lease = screen?.let {
                ScreenLease(
                    id = it.getString("leaseId"),
                    durationMillis =
                        (Instant.parse(it.getString("expiresAt")).toEpochMilli() - serverTime.toEpochMilli())
                            .coerceIn(0, 30_000),
                    intervalMillis = it.getLong("frameIntervalMillis").coerceIn(1_000, 30_000),
                    maxWidth = it.getInt("maxWidth").coerceIn(1, 640),
                    maxHeight = it.getInt("maxHeight").coerceIn(1, 1_280),
                    maxBytes = it.getInt("maxBytes").coerceIn(1, 256 * 1024),
                    nextSequence = it.getLong("nextSequence").coerceAtLeast(0),
                    captureMode = CaptureMode.valueOf(it.optString("captureMode", CaptureMode.APP_CONTENT.name)),
                )
            }
            // Unknown mode names are dropped, so an array with only unknown names yields an empty
            // set, while a missing array gives APP_CONTENT.
            val supported = json.optJSONArray("supportedCaptureModes")
                ?.let { array ->
                    (0 until array.length()).mapNotNull { index ->
                        CaptureMode.entries.firstOrNull { it.name == array.optString(index) }
                    }.toSet()
                }
                ?: setOf(CaptureMode.APP_CONTENT)
            // The heartbeat interval is clamped to 1–15 seconds, so 500 becomes 1000.
            return SessionHeartbeat(
                sessionId = json.getString("sessionId"),
                intervalMillis = json.getLong("heartbeatIntervalMillis").coerceIn(1_000, 15_000),
                lease = lease,
                supportedCaptureModes = supported,
            )
        }
    }
}
