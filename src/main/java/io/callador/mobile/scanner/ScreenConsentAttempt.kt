package io.callador.mobile.scanner

import java.util.UUID

/**
 * Tracks a single consent request; each begin() issues a new ticket and only
 * the current ticket may consume the pending result, once.
 */
class ScreenConsentAttempt {
    private var generation: String? = null
    private var pending = false

    /**
     * A new ticket makes every earlier ticket stale.
     */
    fun begin(): String {
        val value = UUID.randomUUID().toString()
        generation = value
        pending = true
        return value
    }

    /**
     * With no ticket stored, current() is false for any ticket.
     */
    fun invalidate() {
        generation = null
        pending = false
    }

    fun current(ticket: String): Boolean = ticket == generation

    fun consume(ticket: String, granted: Boolean, authenticatedAndApproved: Boolean): Boolean {
        val wasCurrent = current(ticket)
        if (!wasCurrent || !pending) return false
        // Cleared even when consent is denied, so a ticket resolves at most once.
        pending = false
        return granted && authenticatedAndApproved
    }
}
