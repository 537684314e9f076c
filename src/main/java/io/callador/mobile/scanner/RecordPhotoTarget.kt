/*
 * Turns an untyped map into a photo target: the table name and record id come from a nested parent
 * map, and the optional title and instructions come from the top level.
 */
package io.callador.mobile.scanner

internal data class RecordPhotoTarget(
    val tableName: String,
    val recordId: String,
    val title: String?,
    val instructions: String?,
) {
    companion object {
        fun parse(values: Map<String, Any?>): RecordPhotoTarget {
            val parent = values["parent"] as? Map<String, Any?> ?: throw IllegalStateException("Missing photo target.")
            val tableName = parent["tableName"] as? String ?: throw IllegalStateException("Invalid photo target.")
            val recordId = parent["recordId"] as? String ?: throw IllegalStateException("Invalid photo target.")
            // Missing or non-string ids fail above with IllegalStateException, while these limits
            // fail with IllegalArgumentException: a 201-character table name is rejected, and
            // instructions have no length limit.
            require(tableName.isNotBlank() && tableName.length <= 200)
            require(recordId.isNotBlank() && recordId.length <= 1000)
            require(values["title"] == null || values["title"] is String)
            require(values["instructions"] == null || values["instructions"] is String)
            val title = values["title"] as? String
            require(title == null || title.length <= 255)
            return RecordPhotoTarget(tableName, recordId, title, values["instructions"] as? String)
        }
    }
}
