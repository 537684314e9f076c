package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable

@Serializable(with = QComponentTypeSerializer::class)
enum class QComponentType {
    // UNKNOWN catches any name the serializer does not recognize.
    UNKNOWN, HELP_TEXT, EDIT_FORM, VIEW_FORM, HTML, PROCESS_SUMMARY_RESULTS, WIDGET
}
