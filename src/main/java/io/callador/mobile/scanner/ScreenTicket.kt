/*
 * Captured generation, state and lease id; valid() checks that they still match the live values.
 */
package io.callador.mobile.scanner

internal data class ScreenTicket(
    val generation: Long,
    val state: SessionScreen,
    val leaseId: String,
) {
    /**
     * Also false when the passed state is unavailable or now has reached expiresAt.
     */
    fun valid(
        generation: Long,
        state: SessionScreen,
        leaseId: String?,
        now: Long,
        expiresAt: Long,
    ): Boolean =
        this.generation == generation &&
            this.state == state &&
            state.available &&
            this.leaseId == leaseId &&
            now < expiresAt
}
