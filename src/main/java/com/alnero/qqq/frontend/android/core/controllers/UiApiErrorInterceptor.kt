package com.alnero.qqq.frontend.android.core.controllers

import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp interceptor that converts non-success responses into [UiApiException]
 * instances.
 */
class UiApiErrorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // Any status outside 200-299 is thrown rather than returned, so callers only ever receive
        // successful responses.
        if (!response.isSuccessful) {
            // The exception is built first because it reads the body; the response is closed afterwards.
            val e = UiApiException.from(response)
            response.close()
            throw e
        }
        return response
    }
}
