/*
 * Two capture modes, APP_CONTENT and DEVICE_SCREEN; no behaviour is attached here.
 */
package io.callador.mobile.scanner

enum class CaptureMode { APP_CONTENT, DEVICE_SCREEN }
