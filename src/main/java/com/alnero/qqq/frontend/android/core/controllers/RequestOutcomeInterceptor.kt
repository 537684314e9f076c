/*
 * Times each request through the rest of the chain and reports its status to the observer, or a
 * null status when it fails with IOException; other exceptions pass through unreported.
 */
package com.alnero.qqq.frontend.android.core.controllers

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class RequestOutcomeInterceptor(
    private val observer: (RequestOutcome) -> Unit,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val startNanos = System.nanoTime()

        try {
            val response = chain.proceed(chain.request())
            reportOutcome(startNanos, response.code)
            return response
        } catch (error: IOException) {
            reportOutcome(startNanos, null)
            throw error
        }
    }

    /**
     * Elapsed time is rounded down to whole milliseconds, so 2,500,000 ns gives 2.
     */
    private fun reportOutcome(startNanos: Long, httpStatus: Int?) {
        // An exception from the observer is swallowed, so it never replaces the response or the
        // original IOException.
        runCatching {
            observer(
                RequestOutcome(
                    httpStatus = httpStatus,
                    elapsedMillis = (System.nanoTime() - startNanos) / 1_000_000,
                ),
            )
        }
    }
}
