/*
 * Declares the suspend calls for one chunked record-file upload, each under a session string. The
 * calls query limits for a target, create the upload from an intent and send indexed chunks. The
 * rest poll status, finalize with the requestId or cancel. Every result except capabilities is raw
 * JSON.
 */
package io.callador.mobile.scanner

import java.security.NoSuchAlgorithmException

import org.json.JSONException
import org.json.JSONObject

internal interface RecordFilesTransport {
    suspend fun capabilities(session: String, target: RecordPhotoTarget): PhotoUploadLimits
    @Throws(JSONException::class)
    suspend fun create(session: String, intent: PhotoUploadIntent): JSONObject
    @Throws(NoSuchAlgorithmException::class)
    suspend fun chunk(
        session: String,
        uploadId: String,
        itemId: String,
        index: Int,
        bytes: ByteArray
    ): JSONObject

    suspend fun status(session: String, uploadId: String): JSONObject
    suspend fun finalize(session: String, uploadId: String, requestId: String): JSONObject
    suspend fun cancel(session: String, uploadId: String): JSONObject
}
