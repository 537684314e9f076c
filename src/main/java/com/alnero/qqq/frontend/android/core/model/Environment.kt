package com.alnero.qqq.frontend.android.core.model

/**
 * A named server the app can talk to; baseUrl is the server's root URL.
 */
data class Environment(val label: String, val baseUrl: String)
