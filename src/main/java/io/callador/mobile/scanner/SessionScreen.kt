package io.callador.mobile.scanner

/** Automation may act only when [blockedReason] is null; when it returns
 *  non-null the reason says why the screen is not available. */
internal data class SessionScreen(
    val foreground: Boolean,
    val authenticated: Boolean,
    val focused: Boolean,
    val approved: Boolean,
    val hasPassword: Boolean,
    val frameReady: Boolean,
    val operatorPaused: Boolean,
    val navigationRevision: Long,
    val stepRevision: Int,
    val appName: String? = null,
    val processName: String? = null,
    val processInstanceId: String? = null,
    val stepName: String? = null,
    val label: String? = null,
    val deviceLocation: LocationReport = LocationReport(),
    val captureMode: CaptureMode = CaptureMode.APP_CONTENT,
    /** Set on the screen offered to a remote session: what the server may show instead of [label] and step names. */
    val safeLiveScreenLabel: String? = null,
    val nonSensitiveAppStateKey: String? = null,
) {
    /** A signed-in, approved session whose content has not been laid out yet: any earlier offer is stale. */
    val startedConfirmedSession: Boolean get() = authenticated && approved && !frameReady

    /** Laid-out content of an approved session that holds no password field: it may be offered for viewing. */
    val strongDestinationInteractive: Boolean get() = authenticated && approved && frameReady && !hasPassword

    /**
     * Checks run in order and the first match wins, so a signed-out screen reports SIGNED_OUT even
     * when it is also paused or loading. Background and focus only block in APP_CONTENT capture
     * mode.
     */
    val blockedReason: String? get() = when {
        !authenticated -> "SIGNED_OUT"
        !approved -> "DEVICE_NOT_APPROVED"
        !foreground && captureMode == CaptureMode.APP_CONTENT -> "APP_BACKGROUND"
        !focused && captureMode == CaptureMode.APP_CONTENT -> "APP_NOT_FOCUSED"
        operatorPaused -> "OPERATOR_PAUSED"
        hasPassword -> "PASSWORD_SCREEN"
        !frameReady -> "SCREEN_LOADING"
        else -> null
    }

    val available: Boolean get() = blockedReason == null
}
