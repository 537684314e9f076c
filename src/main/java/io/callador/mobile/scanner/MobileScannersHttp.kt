/*
 * Sends JSON requests to the server's mobile-scanners routes through one OkHttp client per
 * instance and turns each reply into a JSONObject. Callers give the method, the path below those
 * routes and an optional session id. The header supplier is read again on every call, so changes
 * to the device's credentials show up in the next request.
 */
package io.callador.mobile.scanner

import com.alnero.qqq.frontend.android.core.controllers.MOBILE_SCANNERS_PATH
import com.alnero.qqq.frontend.android.core.controllers.RequestOutcome
import com.alnero.qqq.frontend.android.core.controllers.RequestOutcomeInterceptor
import com.alnero.qqq.frontend.android.core.controllers.UiApiCompatibility
import com.alnero.qqq.frontend.android.core.controllers.UiApiException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * JSON calls to the server's mobile-scanners routes with this device's headers and, where given, the
 * signed-in session. Compatibility is verified before each call; an answer outside 2xx throws
 * UiApiException with its status.
 */
internal class MobileScannersHttp(
   private val server: String,
   private val headers: () -> Map<String, String>,
   private val compatibility: UiApiCompatibility,
   outcome: (RequestOutcome) -> Unit,
) {
   /**
    * Redirects are not followed, so a 3xx answer counts as unsuccessful and throws instead of
    * being sent on elsewhere. The 30-second limit covers the whole call, including reading the
    * body, and every request and answer passes through the outcome interceptor.
    */
   private val client = OkHttpClient.Builder()
      .followRedirects(false)
      .followSslRedirects(false)
      .callTimeout(30, TimeUnit.SECONDS)
      .addInterceptor(RequestOutcomeInterceptor(outcome))
      .build()

   suspend fun call(method: String, path: String, session: String?, body: JSONObject? = null): JSONObject =
      withContext(Dispatchers.IO) {
         // If this check throws, nothing is sent.
         compatibility.verify()
         // Trailing slashes are trimmed from the server address, so an address saved with a final
         // "/" does not produce a double slash before the routes path.
         val builder = Request.Builder()
            .url(server.trimEnd('/') + MOBILE_SCANNERS_PATH + "/" + path)
            .header("Cache-Control", "no-store")
            .header("X-QQQ-Client", "android/qqq-mobile")
         // Device headers are set after the fixed ones, so a device header with the same name
         // would replace a fixed one.
         headers().forEach { (name, value) -> builder.header(name, value) }
         if (!session.isNullOrBlank()) builder.header("Cookie", "sessionUUID=$session")
         // GET sends no body; any other method sends the given object, or an empty {} when none is
         // given.
         builder.method(method, if (method == "GET") null else (body ?: JSONObject()).toString().toRequestBody(JSON))
         client.newCall(builder.build()).execute().use { response ->
            if (!response.isSuccessful) throw UiApiException.from(response)
            val text = response.body?.string().orEmpty()
            // A blank or empty reply body gives an empty object rather than a parse error.
            if (text.isBlank()) JSONObject() else JSONObject(text)
         }
      }

   private companion object {
      val JSON = "application/json".toMediaType()
   }
}
