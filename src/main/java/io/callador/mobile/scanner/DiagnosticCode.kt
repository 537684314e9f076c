/*
 * Names each kind of diagnostic event the log records, each as a response code or its failure
 * counterpart.
 */
package io.callador.mobile.scanner

internal enum class DiagnosticCode {
    COMPATIBILITY_RESPONSE,
    COMPATIBILITY_FAILED,
    BRAND_LOADED,
    BRAND_DEFAULT,
    LOGO_LOADED,
    LOGO_UNAVAILABLE,
    CONNECTION_OK,
    CONNECTION_FAILED,
    NATIVE_RESPONSE,
    NATIVE_TRANSPORT_FAILED,
    DEVICE_RESPONSE,
    DEVICE_TRANSPORT_FAILED,
    SESSION_RESPONSE,
    SESSION_TRANSPORT_FAILED
}
