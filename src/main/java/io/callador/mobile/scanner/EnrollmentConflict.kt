/*
 * Signals a registration that exists without received credentials, carrying user-facing recovery
 * advice.
 */
package io.callador.mobile.scanner

class EnrollmentConflict : IllegalStateException(
    "Registration already exists but its credentials were not received. Start a new registration and ask the administrator to approve it."
)
