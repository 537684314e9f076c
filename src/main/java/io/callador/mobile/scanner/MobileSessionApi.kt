/*
 * Maps each MobileSessionTransport operation onto a POST to a sessions route, passing the session
 * id on to MobileScannersHttp as the sessionUUID cookie. Heartbeats send the screen state built by
 * json() and parse the reply into a SessionHeartbeat. Frames and end discard the reply body, so
 * only a failed status or a failed compatibility check reaches the caller, as an exception.
 */
package io.callador.mobile.scanner

import com.alnero.qqq.frontend.android.core.controllers.RequestOutcome
import com.alnero.qqq.frontend.android.core.controllers.UiApiCompatibility
import java.util.Base64
import org.json.JSONObject

/** The remote-session routes: heartbeats with this device's screen state, frames for a lease, end. */
internal class MobileSessionApi(
   server: String,
   headers: () -> Map<String, String>,
   compatibility: UiApiCompatibility,
   outcome: (RequestOutcome) -> Unit,
) : MobileSessionTransport {
   private val http = MobileScannersHttp(server, headers, compatibility, outcome)

   /**
    * The reply object is turned back into text because SessionHeartbeat.parse is given a string.
    */
   override suspend fun heartbeat(session: String, screen: SessionScreen): SessionHeartbeat =
      SessionHeartbeat.parse(http.call("POST", "sessions/heartbeat", session, screen.json()).toString())

   override suspend fun screen(session: String, leaseId: String, sequence: Long, frame: ScreenFrame) {
      // Each frame carries its lease id and sequence number; the JPEG bytes go as standard Base64
      // text, where every 3 bytes become 4 characters.
      http.call("POST", "sessions/frames", session, JSONObject()
         .put("leaseId", leaseId)
         .put("sequence", sequence)
         .put("captureMode", frame.captureMode.name)
         .put("width", frame.width)
         .put("height", frame.height)
         .put("capturedAt", frame.capturedAt)
         .put("jpegBase64", Base64.getEncoder().encodeToString(frame.jpeg)))
   }

   override suspend fun end(session: String, reason: String) {
      http.call("POST", "sessions/end", session, JSONObject().put("reason", reason))
   }
}

/** The heartbeat body; names and labels are left out while the screen is blocked. */
private fun SessionScreen.json(): JSONObject {
   // Read once so every name field below uses the same value. When the screen is not available,
   // each name is sent as JSON null. The safe live label is still sent, and it is preferred over
   // the real label. The app state key is sent in either case.
   val visible = available
   // Taken once so the null check and the four reads below see the same fix. Missing values are
   // written as JSONObject.NULL because org.json drops a key that is put with null, so every key
   // stays present in the body.
   val fix = deviceLocation.fix
   return JSONObject()
      .put("blockedReason", blockedReason ?: JSONObject.NULL)
      .put("foreground", foreground)
      .put("focused", focused)
      .put("captureMode", captureMode.name)
      .put("navigationRevision", navigationRevision)
      .put("stepRevision", stepRevision)
      .put("appName", (if (visible) appName else null) ?: JSONObject.NULL)
      .put("processName", (if (visible) processName else null) ?: JSONObject.NULL)
      .put("processInstanceId", (if (visible) processInstanceId else null) ?: JSONObject.NULL)
      .put("stepName", (if (visible) stepName else null) ?: JSONObject.NULL)
      .put("label", (safeLiveScreenLabel ?: if (visible) label else null) ?: JSONObject.NULL)
      .put("appStateKey", nonSensitiveAppStateKey ?: JSONObject.NULL)
      .put("location", JSONObject()
         .put("status", deviceLocation.status)
         .put("fix", if (fix == null) JSONObject.NULL else JSONObject()
            .put("latitude", fix.latitude)
            .put("longitude", fix.longitude)
            .put("accuracyMeters", fix.accuracyMeters)
            .put("capturedAt", fix.capturedAt)))
}
