/*
 * Fetches branding, logo bytes and a connection check from the server, recording a diagnostic code
 * with the HTTP status and elapsed milliseconds for each outcome. All three go through the private
 * fetch. It runs on the IO dispatcher, caps the body at a byte limit, applies an optional
 * validator and returns null on any failure except cancellation. Requests under the server's
 * mobile-scanners path first run the compatibility check and send a client header. That same
 * compatibility object backs verifyCompatibility and reports into the shared diagnostic log.
 */
package io.callador.mobile.scanner

import com.alnero.qqq.frontend.android.core.controllers.UiApiCompatibility
import com.alnero.qqq.frontend.android.core.controllers.UiApiVersion
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request

internal class HostRuntime(
    private val server: String,
    val diagnostics: DiagnosticLog = DiagnosticLog(),
    compatibility: UiApiCompatibility? = null,
) {
    /**
     * When no compatibility object is passed in, one is built for this server and reports through
     * the diagnostics log's compatibility function.
     */
    val compatibility = compatibility ?: UiApiCompatibility(server, true, diagnostics::compatibility)
    /**
     * Redirects are not followed, so a request stays on the given URL. A 3xx reply is not
     * successful and lands in the failure path.
     */
    private val client = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .callTimeout(5, TimeUnit.SECONDS)
        .build()

    suspend fun verifyCompatibility(): UiApiVersion = withContext(Dispatchers.IO) { compatibility.verify() }

    private suspend fun fetch(
        url: String,
        limit: Long,
        success: DiagnosticCode,
        failure: DiagnosticCode,
        valid: (ByteArray) -> Boolean = { true },
    ): ByteArray? = withContext(Dispatchers.IO) {
        val started = System.nanoTime()
        var status: Int? = null
        try {
            // If verify throws, the request is never sent and the failure code is recorded with a
            // null status.
            if (url.startsWith(server.trimEnd('/') + "/qqq/v1/qbit/mobile-scanners")) compatibility.verify()
            val builder = Request.Builder().url(url).header("Cache-Control", "no-store")
            if (url.startsWith(server.trimEnd('/') + "/qqq/v1/qbit/mobile-scanners")) {
                builder.header("X-QQQ-Client", "android/qqq-mobile")
            }
            client.newCall(builder.build()).execute().use { response ->
                status = response.code
                val body = response.body ?: error("Unavailable")
                // contentLength is -1 when the server does not declare it, so this only rejects
                // declared oversize bodies; the buffered check below covers the rest.
                if (!response.isSuccessful || body.contentLength() > limit) error("Unavailable")
                val source = body.source()
                // Buffers up to limit + 1 bytes or until the stream ends. More than limit bytes
                // buffered means the body is too large; for example, 1025 bytes against a 1024
                // limit.
                source.request(limit + 1)
                if (source.buffer.size > limit) error("Oversized")
                val bytes = source.readByteArray()
                if (!valid(bytes)) error("Unexpected response")
                diagnostics.record(success, status, (System.nanoTime() - started) / 1_000_000)
                bytes
            }
        } catch (exception: CancellationException) {
            // Cancellation is rethrown so it propagates instead of being logged as a failed
            // request.
            throw exception
        } catch (exception: Exception) {
            diagnostics.record(failure, status, (System.nanoTime() - started) / 1_000_000)
            null
        }
    }

    /**
     * Branding is capped at 8 KiB, and a failed fetch falls back to a default HostBrand().
     */
    suspend fun branding(): HostBrand =
        fetch(
            server.trimEnd('/') + "/qqq/v1/qbit/mobile-scanners/branding",
            8 * 1024,
            DiagnosticCode.BRAND_LOADED,
            DiagnosticCode.BRAND_DEFAULT,
        )?.let { HostBrand.parse(it.decodeToString()) } ?: HostBrand()

    /**
     * URLs that fail isSafeLogoUrl are never requested; accepted logos are capped at 1 MiB.
     */
    suspend fun logo(url: String): ByteArray? =
        if (isSafeLogoUrl(url)) {
            fetch(url, 1024 * 1024, DiagnosticCode.LOGO_LOADED, DiagnosticCode.LOGO_UNAVAILABLE)
        } else {
            null
        }

    /**
     * True only for a 2xx reply within 1 KiB that is a JSON object whose "status" is a string; the
     * string's value is not checked. Malformed JSON throws inside the validator and counts as a
     * failure.
     */
    suspend fun connected(): Boolean =
        fetch(
            server.trimEnd('/') + "/qqq/v1/qbit/mobile-scanners/status",
            1024,
            DiagnosticCode.CONNECTION_OK,
            DiagnosticCode.CONNECTION_FAILED,
            { bytes ->
                val element = Json.parseToJsonElement(bytes.decodeToString()) as? JsonObject
                    ?: return@fetch false
                val status = element["status"] as? JsonPrimitive ?: return@fetch false
                status.isString
            },
        ) != null
}
