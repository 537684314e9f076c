/*
 * Keeps one held photo at a time in intent, built by hold from a camera capture or a gallery copy,
 * and sends it through send when upload is called. Every step that touches the file or the server
 * runs through perform, which sets busy while it runs and turns any failure into message. The
 * limits loaded by checkCapabilities gate both the accepted gallery types and the size check in
 * hold, so while limits is null every photo is refused. uploadId is shared by send, discard and
 * hold.
 */
package io.callador.mobile.scanner

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.InputStream
import java.security.DigestInputStream
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Uploads one photo for a record over the record-files protocol: limits, manifest with the file's
 * SHA-256, chunks, finalize, and a receipt that must echo the item. A retry first asks the upload's
 * status, so an upload whose answer was lost resumes or completes instead of starting over.
 */
internal class PhotoUploadViewModel(
   private val transport: RecordFilesTransport,
   private val session: String,
   private val target: RecordPhotoTarget,
   private val directory: File,
   private val isCurrent: () -> Boolean,
) : ViewModel() {
   // A photo is held that the server has not confirmed.
   var pending by mutableStateOf(false)
      private set
   /**
    * True while a perform step runs; perform and checkCapabilities both return without doing
    * anything while it is set.
    */
   var busy by mutableStateOf(false)
      private set
   var checking by mutableStateOf(false)
      private set
   var saved by mutableStateOf(false)
      private set
   var hasAttemptedUpload by mutableStateOf(false)
      private set
   /**
    * Null until capabilities load and again after a failed load; hold and send then fail with the
    * not-available message.
    */
   var limits by mutableStateOf<PhotoUploadLimits?>(null)
      private set
   var intent by mutableStateOf<PhotoUploadIntent?>(null)
      private set
   var message by mutableStateOf("")
      private set

   /**
    * The server's id for the current upload, kept after a failed step for send's status check;
    * cleared by hold, discard and a confirmed upload.
    */
   private var uploadId: String? = null
   private var cameraFile: File? = null
   /**
    * The most recently launched job; pause cancels only this one.
    */
   private var work: Job? = null

   init {
      checkCapabilities()
   }

   fun checkCapabilities() {
      if (busy || checking) return
      checking = true
      work = viewModelScope.launch {
         try {
            limits = transport.capabilities(session, target)
         } catch (e: CancellationException) {
            throw e
         } catch (_: Exception) {
            // With limits null the gallery accepts no type and hold refuses any photo, until a
            // later check succeeds.
            limits = null
         } finally {
            checking = false
         }
      }
   }

   /** A new file in the photo directory for the camera to write. */
   fun prepareCamera(): File {
      directory.mkdirs()
      return File(directory, "capture-${UUID.randomUUID()}.jpg").also { cameraFile = it }
   }

   fun cameraResult(saved: Boolean) {
      val file = cameraFile ?: return
      // Cleared first, so a repeated result for the same capture returns at the line above.
      cameraFile = null
      // An empty file counts as no photo, even when the camera reports success.
      if (!saved || file.length() == 0L) {
         file.delete()
         message = "No photo was taken."
         return
      }
      perform { hold(file, "image/jpeg", "CAMERA") }
   }

   fun galleryResult(mediaType: String, open: () -> InputStream?) {
      val allowed = limits?.mediaTypes.orEmpty()
      if (mediaType !in allowed) {
         message = "This image type is not accepted. Choose a ${allowed.joinToString(", ")} image."
         return
      }
      perform {
         directory.mkdirs()
         // The extension is the media subtype, so image/png gives gallery-<uuid>.png.
         val file = File(directory, "gallery-${UUID.randomUUID()}.${mediaType.substringAfter('/')}")
         withContext(Dispatchers.IO) {
            val input = open() ?: error("The image could not be opened.")
            input.use { source -> file.outputStream().use { source.copyTo(it) } }
         }
         hold(file, mediaType, "GALLERY")
      }
   }

   fun upload() {
      val current = intent ?: return
      hasAttemptedUpload = true
      perform {
         val receipt = send(current)
         // A receipt that does not echo the item throws here, so the photo stays pending and
         // uploadId is kept for the next attempt.
         current.verifyReceipt(receipt)
         // Checked after the upload step; if the screen is no longer current, the local file stays
         // and the photo stays pending.
         check(isCurrent()) { "The photo screen is no longer current." }
         current.file.delete()
         saved = true
         pending = false
         uploadId = null
         message = "Photo saved."
      }
   }

   fun discard() {
      val current = intent ?: return
      perform {
         // The server's open upload is cancelled first; if that call fails, the local file and
         // intent stay and message shows the unconfirmed text.
         uploadId?.let { id -> transport.cancel(session, id) }
         uploadId = null
         current.file.delete()
         intent = null
         pending = false
         message = "Photo discarded."
      }
   }

   /** Stops the running step; a pending photo stays pending and a later upload resumes it. */
   fun pause() {
      work?.cancel()
   }

   override fun onCleared() {
      // A held photo that is still pending keeps its file on disk; otherwise the file is deleted.
      intent?.takeIf { !pending }?.file?.delete()
   }

   private suspend fun hold(file: File, mediaType: String, origin: String) {
      val maximum = limits?.maximumFileBytes ?: error("Photo upload is not available for this record.")
      val size = file.length()
      // Example with a maximum of 5000000: 0 bytes and 5000001 bytes are refused and their file
      // deleted, while 5000000 bytes is held.
      if (size <= 0 || size > maximum) {
         file.delete()
         error("The photo must be between 1 byte and $maximum bytes.")
      }
      // Replaces the previous photo's file, unless hold was given that same file.
      intent?.file?.takeIf { it != file }?.delete()
      intent = PhotoUploadIntent(target, file, mediaType, origin, size, withContext(Dispatchers.IO) { file.sha256() })
      // A new photo never reuses the previous upload's id, so send creates a fresh upload for it.
      uploadId = null
      saved = false
      hasAttemptedUpload = false
      pending = true
      message = "Photo ready to upload."
   }

   /** Creates or resumes the upload, sends the missing chunks and finalizes; answers the status. */
   private suspend fun send(current: PhotoUploadIntent): org.json.JSONObject {
      val chunkBytes = limits?.chunkBytes ?: error("Photo upload is not available for this record.")
      var next = 0
      val known = uploadId
      if (known != null) {
         val status = transport.status(session, known)
         // COMPLETE means an earlier finalize went through, so its status is the answer; OPEN
         // resumes after the chunks the server has; any other state forgets the id and starts a
         // new upload.
         when (status.getString("state")) {
            "COMPLETE" -> return status
            "OPEN" -> next = status.optInt("receivedChunks", 0)
            else -> uploadId = null
         }
      }
      val id = uploadId ?: transport.create(session, current).getString("uploadId").also { uploadId = it }
      withContext(Dispatchers.IO) { current.file.inputStream() }.use { input ->
         withContext(Dispatchers.IO) { input.skipNBytes(next.toLong() * chunkBytes) }
         var index = next
         while (true) {
            // Checked before every chunk, so leaving the screen stops sending between chunks and
            // the partial upload stays open for a resume.
            check(isCurrent()) { "The photo screen is no longer current." }
            // readNBytes returns a full chunk until the last one, which may be shorter; an empty
            // read marks the end of the file.
            val bytes = withContext(Dispatchers.IO) { input.readNBytes(chunkBytes) }
            if (bytes.isEmpty()) break
            transport.chunk(session, id, current.itemId, index++, bytes)
         }
      }
      transport.finalize(session, id, current.requestId)
      // The status after finalize is what upload passes to verifyReceipt.
      return transport.status(session, id)
   }

   private fun perform(step: suspend () -> Unit) {
      // A second step while one runs is ignored, not queued.
      if (busy) return
      busy = true
      message = ""
      work = viewModelScope.launch {
         // Cancellation from pause is rethrown rather than shown as an error, and busy is still
         // cleared in finally.
         try {
            step()
         } catch (e: CancellationException) {
            throw e
         } catch (e: Exception) {
            // The text depends on pending: a held photo gets the unconfirmed retry-or-discard
            // text, and anything else gets only the failure's message.
            message = if (pending) "The photo is not confirmed yet: ${e.message ?: "upload failed"}. Retry/check the upload or discard it."
               else e.message ?: "The photo could not be used."
         } finally {
            busy = false
         }
      }
   }
}

private fun File.sha256(): String {
   val digest = MessageDigest.getInstance("SHA-256")
   // Streams the file through the digest into a discarding stream, so the file is never held whole
   // in memory.
   DigestInputStream(inputStream(), digest).use { it.copyTo(java.io.OutputStream.nullOutputStream()) }
   return digest.digest().joinToString(separator = "", transform = HexByteFormatter)
}
