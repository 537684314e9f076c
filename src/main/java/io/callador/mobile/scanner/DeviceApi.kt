package io.callador.mobile.scanner

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.alnero.qqq.frontend.android.core.controllers.RequestOutcome
import com.alnero.qqq.frontend.android.core.controllers.UiApiCompatibility
import com.alnero.qqq.frontend.android.core.controllers.UiApiException
import org.json.JSONObject

/**
 * Registration and approval status of this device on the server. The names are what the
 * administrator gave the device, empty until the first answer.
 */
internal class DeviceApi(
   server: String,
   private val credentials: DeviceCredentials,
   outcome: (RequestOutcome) -> Unit,
   compatibility: UiApiCompatibility,
) {
   private val http = MobileScannersHttp(server, credentials::headers, compatibility, outcome)
   var shortName by mutableStateOf("")
      private set
   var displayName by mutableStateOf("")
      private set

   /**
    * APPROVED, PENDING, REVOKED or another status the server names. A device without its secret
    * registers first; a registration the server already holds for this id throws EnrollmentConflict.
    */
   suspend fun status(sessionUUID: String, deviceLabel: String): String {
      if (credentials.secret == null) {
         val registration = try {
            http.call("POST", "devices", sessionUUID, JSONObject().put("deviceId", credentials.deviceId).put("deviceLabel", deviceLabel))
         } catch (e: UiApiException) {
            if (e.httpStatus == 409) throw EnrollmentConflict()
            throw e
         }
         credentials.registered(registration.getString("secret"))
      }
      val answer = http.call("POST", "devices/status", sessionUUID, JSONObject().put("deviceLabel", deviceLabel))
      shortName = answer.optString("shortName", "")
      displayName = answer.optString("displayName", "")
      val status = answer.getString("status")
      credentials.approvedToken(if (status == "APPROVED") answer.optString("sessionToken", "").ifBlank { null } else null)
      return status
   }
}
