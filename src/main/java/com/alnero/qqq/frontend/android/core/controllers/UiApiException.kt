package com.alnero.qqq.frontend.android.core.controllers

import java.io.IOException
import kotlinx.serialization.json.Json
import okhttp3.Response

/**
 * A response outside 200-299: its HTTP status and, where the server sent one, its error body.
 */
class UiApiException(
    val httpStatus: Int,
    val body: UiApiErrorBody? = null,
    message: String = body?.message ?: "HTTP $httpStatus",
) : IOException(message) {
    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        /** Reads the error body, so call it before the response is closed. */
        fun from(response: Response): UiApiException {
            val text = runCatching { response.body?.string() }.getOrNull()
            val body = text?.let { runCatching { json.decodeFromString(UiApiErrorBody.serializer(), it) }.getOrNull() }
            return UiApiException(response.code, body)
        }
    }
}
