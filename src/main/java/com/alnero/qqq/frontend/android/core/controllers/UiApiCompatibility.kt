package com.alnero.qqq.frontend.android.core.controllers

import com.alnero.qqq.frontend.android.core.model.AnyValueSerializer
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonObject
import okhttp3.OkHttpClient

internal const val ANDROID_CLIENT = "android/qqq-mobile"
/**
 * Spells out BASE_PATH's "/qqq/v1/" prefix rather than joining it.
 */
internal const val MOBILE_SCANNERS_PATH = "/qqq/v1/qbit/mobile-scanners"

/**
 * Checks that a server offers the QQQ UI API to this Android client: its answer is fetched once per
 * server and kept until [forget]. With [requireMobileScanners] the server must also offer the
 * mobile-scanners extension at [MOBILE_SCANNERS_PATH]. Each fetch's outcome goes to [observer].
 */
open class UiApiCompatibility(
    private val server: String,
    private val requireMobileScanners: Boolean,
    observer: (RequestOutcome) -> Unit,
) {
    private val api = QQQApiService(
        OkHttpClient.Builder()
            .followRedirects(false)
            .followSslRedirects(false)
            .addInterceptor(SameOriginInterceptor())
            // Outside the outcome interceptor, so an HTTP error still reaches the observer with its status.
            .addInterceptor(UiApiErrorInterceptor())
            .addInterceptor(RequestOutcomeInterceptor(observer))
            .build(),
    ) { currentServer }
    private val answers = ConcurrentHashMap<String, JsonObject>()

    /** The server checked now; a subclass that follows a changing server overrides it. */
    protected open val currentServer: String
        get() = server

    /**
     * Blocking. Throws UiApiCompatibilityException when the server does not offer this client, and
     * another IOException when it cannot be reached or answers with an error.
     */
    @Synchronized
    open fun verify(): UiApiVersion {
        val target = currentServer
        val answer = answers[target] ?: api.uiApiVersion()
        val version = qqqJson.decodeFromJsonElement(UiApiVersion.serializer(), answer)
        if (ANDROID_CLIENT !in version.clientChannels) {
            throw UiApiCompatibilityException(
                "This server (QQQ UI API ${version.apiVersion}) does not offer the Android app. Ask your administrator to enable it, or choose another server.")
        }
        val scannersPrefix = MOBILE_SCANNERS_PATH.removePrefix(BASE_PATH.trimEnd('/'))
        if (requireMobileScanners && version.extensions.none { it.name == "mobile-scanners" && it.pathPrefix == scannersPrefix }) {
            throw UiApiCompatibilityException(
                "This server does not offer the mobile scanner service. Ask your administrator to enable it, or choose another server.")
        }
        answers[target] = answer
        return version
    }

    /** Drops every kept answer, so the next [verify] asks the server again. */
    open fun forget() {
        answers.clear()
    }

    /**
     * The tables the current server's compatibility answer offers to this client ("tables": name to
     * label), or null before a successful [verify] or when the answer names none.
     */
    open fun tablesForCurrentServer(): Map<String, *>? =
        answers[currentServer]?.get("tables")?.let { AnyValueSerializer.fromJson(it) as? Map<String, *> }
}
