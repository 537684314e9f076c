/*
 * Builds the JSON manifest for a single-photo upload to a record, and checks the server's
 * completion receipt against that same intent. The requestId and itemId are generated once per
 * instance. The manifest and verifyReceipt must therefore use the same object, or the item checks
 * fail.
 */
package io.callador.mobile.scanner

import java.io.File
import java.time.Instant
import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

internal data class PhotoUploadIntent(val target: RecordPhotoTarget, val file: File, val mediaType: String,
    val origin: String, val size: Long, val sha256: String, val requestId: String = UUID.randomUUID().toString(),
    val itemId: String = UUID.randomUUID().toString()) {
    fun manifest(): JSONObject {
        // The origin must be exactly CAMERA or GALLERY. Anything else throws
        // IllegalArgumentException before any JSON is built.
        require(origin in setOf("CAMERA","GALLERY"))
        val item = JSONObject().put("itemId", itemId).put("position", 0).put("fileName", file.name)
            .put("declaredMediaType", mediaType).put("sizeBytes", size).put("sha256", sha256).put("origin", origin)
        val body = JSONObject().put("requestId", requestId)
            .put("parent", JSONObject().put("tableName", target.tableName).put("recordId", target.recordId))
            .put("items", JSONArray().put(item))
        // The title key is added only when the target has a title; a null title leaves it out
        // entirely.
        target.title?.let { body.put("title", it) }
        return body
    }
    fun verifyReceipt(status: JSONObject): JSONObject {
        require(status.getString("state") == "COMPLETE") { "The upload is not complete." }
        val receipt = status.getJSONObject("receipt")
        // The receipt must name the same uploadId as the status it came in, and must itself also
        // be COMPLETE.
        require(receipt.getString("uploadId") == status.getString("uploadId") && receipt.getString("state") == "COMPLETE")
        require(receipt.getLong("collectionId") > 0)
        // The parsed value is discarded. The call only makes a completedAt that is not an ISO-8601
        // instant throw DateTimeParseException.
        Instant.parse(receipt.getString("completedAt"))
        val items = receipt.getJSONArray("items")
        require(items.length() == 1)
        val stored = items.getJSONObject(0)
        // The one stored item must echo the itemId, position 0, size and hash that manifest sent.
        require(stored.getString("itemId") == itemId && stored.getInt("position") == 0 &&
            stored.getLong("sizeBytes") == size && stored.getString("sha256") == sha256)
        require(stored.getString("fileId").isNotBlank() && stored.getLong("versionId") > 0 &&
            stored.getLong("attachmentId") > 0 && stored.getString("lifecycleAtCommit").isNotBlank())
        return receipt
    }
}
