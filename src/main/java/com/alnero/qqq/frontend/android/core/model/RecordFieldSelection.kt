package com.alnero.qqq.frontend.android.core.model

import com.alnero.qqq.frontend.android.core.model.metadata.QFieldMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.QFieldType
import com.alnero.qqq.frontend.android.core.model.metadata.QTableMetaData
import java.math.BigDecimal
import java.text.NumberFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

// Field-selection heuristics for record search and detail summaries.
//
// These decide which table fields are worth showing and searching. They derive from the
// table metadata (section field lists + types) rather than any per-table constants, so the UI
// works for any QQQ table.

/** Text-ish fields (string/text) — the candidates for free-text search and summaries. */
internal fun QTableMetaData.textFields(): List<QFieldMetaData> {
    // Order follows recordGroups, so text fields keep their form order and appear once per group
    // listing.
    val formFields = recordGroups().flatMap { it.fields }
    return formFields.filter { it.type == QFieldType.STRING || it.type == QFieldType.TEXT }
}

/**
 * Fields to free-text (`*=*`) search for this table: the metadata's `searchFields` when present,
 * otherwise the first few text fields as a `contains` fallback (so a table that doesn't declare
 * searchFields is still searchable).
 */
internal fun QTableMetaData.recordSearchFields(): List<String> {
    val textLike = textFields().map { it.name }
    // Declared search fields that aren't STRING or TEXT are dropped, so a `*=*` search never
    // targets a number or date field.
    val declared = searchFields.orEmpty().filter { it in textLike }
    // This falls back when nothing declared survives the filter. It gives at most three fields,
    // and an empty list for a table with no text fields.
    return if (declared.isNotEmpty()) declared else textLike.take(3)
}

/** A record's value for a field, formatted for display. */
internal fun RecordData.formatted(field: QFieldMetaData): String {
    val raw = display(field.name)
    if (raw.isBlank()) return "—"
    // Keep the display value as-is when the field declares an explicit display format.
    field.displayFormat?.takeIf { it.isNotBlank() && it != "%s" }?.let { return raw }
    // A value that fails to parse, such as a non-ISO date or non-numeric decimal, is shown raw
    // instead of throwing.
    return runCatching {
        when (field.type) {
            // Dates are parsed as ISO `yyyy-MM-dd` → medium locale date; date-times (ISO instants)
            // are shown in the device zone; decimals get grouping and up to 8 fraction digits;
            // booleans become Yes/No.
            QFieldType.DATE -> LocalDate.parse(raw)
                .format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
            QFieldType.DATE_TIME -> Instant.parse(raw)
                .atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("MMM d, yyyy · h:mm a z"))
            // For example, "1234.5" becomes "1,234.5" in a US locale, and digits past the eighth
            // fraction place are rounded.
            QFieldType.DECIMAL -> NumberFormat.getNumberInstance()
                .apply { maximumFractionDigits = 8 }
                .format(BigDecimal(raw))
            // Only the exact lowercase strings are translated; anything else passes through
            // unchanged.
            QFieldType.BOOLEAN -> when (raw) {
                "true" -> "Yes"; "false" -> "No"
                else -> raw
            }
            else -> raw
        }
    }.getOrDefault(raw)
}

/**
 * A short metadata-driven "Label: value" summary of a record for result list rows — a handful of
 * fields besides the label/PK, in form order, formatted for display.
 */
internal fun RecordData.summary(table: QTableMetaData): String {
    val fields = table.recordGroups().flatMap { it.fields }
        .filter { it.name != table.primaryKeyField && display(it.name).isNotBlank() && display(it.name).length <= 80 }
        // Don't repeat the record label in the summary.
        .filter { recordLabel?.contains(display(it.name), ignoreCase = false) != true }
        .take(3)
    // This yields an empty string when no field qualifies.
    return fields.joinToString(" · ") { "${it.label}: ${formatted(it)}" }
}
