/*
 * Converts a stored RecordData row into a saved photo description, checked against the target the
 * photo was taken for.
 */
package io.callador.mobile.scanner

import com.alnero.qqq.frontend.android.core.model.RecordData

internal data class SavedRecordPhoto(
    val id: String,
    val name: String,
    val mediaType: String,
    val size: Long,
    val sha256: String,
    val lifecycle: String,
) {
    companion object {
        fun parse(row: RecordData, target: RecordPhotoTarget): SavedRecordPhoto {
            // A row for another table or record is rejected, and id and sizeBytes are required,
            // while media type, hash and lifecycle fall back to empty text.
            require(row.id("tableName") == target.tableName && row.id("recordId") == target.recordId)
            return SavedRecordPhoto(
                requireNotNull(row.id("id")),
                row.display("fileName"),
                row.id("mediaType").orEmpty(),
                requireNotNull(row.id("sizeBytes")).toLong(),
                row.id("sha256").orEmpty(),
                row.id("lifecycle").orEmpty(),
            )
        }
    }
}
