/*
 * Implements each RecordFilesTransport step as one call on a single MobileScannersHttp, placing
 * the upload or file id in the route after path encoding. Bodies are org.json objects; chunk bytes
 * go up as Base64, and saved images come down as Base64 and are checked against their recorded
 * digest.
 */
package io.callador.mobile.scanner

import com.alnero.qqq.frontend.android.core.controllers.RequestOutcome
import com.alnero.qqq.frontend.android.core.controllers.UiApiCompatibility
import java.net.URLEncoder
import java.util.Base64
import org.json.JSONObject

/** The record-files routes: the chunked upload protocol for one photo, and saved images. */
internal class RecordFilesApi(
   server: String,
   headers: () -> Map<String, String>,
   compatibility: UiApiCompatibility,
   logger: (RequestOutcome) -> Unit,
) : RecordFilesTransport {
   /**
    * Created once, so every route shares the same server, header provider, compatibility and
    * logger.
    */
   private val http = MobileScannersHttp(server, headers, compatibility, logger)

   override suspend fun capabilities(session: String, target: RecordPhotoTarget): PhotoUploadLimits =
      PhotoUploadLimits.parse(http.call("POST", "record-files/capabilities", session,
         JSONObject().put("tableName", target.tableName).put("recordId", target.recordId)))

   override suspend fun create(session: String, intent: PhotoUploadIntent): JSONObject =
      http.call("POST", "record-files/uploads", session, intent.manifest())

   /**
    * Each chunk body carries its index, the item id, a sha256 computed over that chunk's bytes
    * alone, and the bytes as Base64.
    */
   override suspend fun chunk(session: String, uploadId: String, itemId: String, index: Int, bytes: ByteArray): JSONObject =
      http.call("POST", "record-files/uploads/${path(uploadId)}/chunks", session, JSONObject()
         .put("itemId", itemId)
         .put("index", index)
         .put("sha256", bytes.sha256())
         .put("dataBase64", Base64.getEncoder().encodeToString(bytes)))

   override suspend fun status(session: String, uploadId: String): JSONObject =
      http.call("GET", "record-files/uploads/${path(uploadId)}", session)

   override suspend fun finalize(session: String, uploadId: String, requestId: String): JSONObject =
      http.call("POST", "record-files/uploads/${path(uploadId)}/finalize", session, JSONObject().put("requestId", requestId))

   override suspend fun cancel(session: String, uploadId: String): JSONObject =
      http.call("POST", "record-files/uploads/${path(uploadId)}/cancel", session)

   /** The stored bytes of a saved photo, checked against its recorded SHA-256 when there is one. */
   suspend fun image(session: String, photo: SavedRecordPhoto): ByteArray {
      val answer = http.call("GET", "record-files/files/${path(photo.id)}/content", session)
      val bytes = Base64.getDecoder().decode(answer.getString("dataBase64"))
      // A blank recorded digest skips the check; a mismatch throws IllegalArgumentException
      // instead of returning the bytes.
      require(photo.sha256.isBlank() || bytes.sha256() == photo.sha256) { "The image does not match its checksum." }
      return bytes
   }

   /**
    * URLEncoder form-encodes, turning a space into + and a literal + into %2B; the replace then
    * makes a space %20 in the path, so a b becomes a%20b.
    */
   private fun path(segment: String) = URLEncoder.encode(segment, Charsets.UTF_8).replace("+", "%20")
}
