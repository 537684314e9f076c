/*
 * Pairs one request's HTTP status, null without response, with elapsed milliseconds.
 */
package com.alnero.qqq.frontend.android.core.controllers

data class RequestOutcome(
    val httpStatus: Int?,
    val elapsedMillis: Long,
)
