/*
 * Turns server-sent upload limits into a file size cap, a chunk size and a set of accepted media
 * types, rejecting out-of-range values.
 */
package io.callador.mobile.scanner

import org.json.JSONObject

internal data class PhotoUploadLimits(val maximumFileBytes: Long, val chunkBytes: Int, val mediaTypes: Set<String>) {
    companion object {
        fun parse(value: JSONObject): PhotoUploadLimits {
            // Takes the smaller of the two caps. For example, a 10 MB file cap and an 8 MB total
            // cap give 8 MB.
            val maximum = minOf(value.getLong("maximumFileBytes"), value.getLong("maximumTotalBytes"))
            val chunk = value.getInt("chunkBytes")
            // The cap must be between 1 byte and 20 MiB, and chunks between 64 KiB and 4 MiB.
            // maximumItems is only checked, not kept.
            require(maximum in 1..20_971_520L && chunk in 65_536..4_194_304 && value.getInt("maximumItems") >= 1)
            val array = value.getJSONArray("acceptedMediaTypes")
            // Duplicate media types collapse into one entry.
            val types = List(array.length()) { index -> array.getString(index) }.toSet()
            return PhotoUploadLimits(maximum, chunk, types)
        }
    }
}
