package com.alnero.qqq.frontend.android.mobileapp.ui.records

/**
 * Per-screen state bag for attached-file UI.
 */
data class RecordAttachmentUi(
    val photosVisible: Boolean,
    val captureVisible: Boolean,
    val closeCapture: () -> Unit,
    val available: (Boolean) -> Unit,
    val recordLabel: String
)
