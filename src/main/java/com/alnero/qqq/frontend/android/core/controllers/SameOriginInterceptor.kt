/*
 * Sets an Origin header on each request, built from that request's own scheme, host and port.
 */
package com.alnero.qqq.frontend.android.core.controllers

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class SameOriginInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Origin", httpOrigin(chain.request().url))
            .build()
        return chain.proceed(request)
    }

    companion object {
        fun httpOrigin(url: HttpUrl): String {
            // An IPv6 host contains colons and is bracketed, so ::1 gives [::1].
            val host = if (url.host.contains(':')) "[${url.host}]" else url.host
            val port = if (url.port == HttpUrl.defaultPort(url.scheme)) "" else ":${url.port}"
            return "${url.scheme}://$host$port"
        }
    }
}
