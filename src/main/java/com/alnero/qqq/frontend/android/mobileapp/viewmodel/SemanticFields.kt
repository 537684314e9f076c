/*
 * Converts raw form input into typed values and checks it against field metadata, returning the
 * first error message or null. validateSemanticField reuses semanticFieldValue for integer, long
 * and boolean parsing, then applies length, range, pattern and allowed-value rules in that order.
 * semanticFieldHint supplies the message for unparseable dates and times.
 */
package com.alnero.qqq.frontend.android.mobileapp.viewmodel

import com.alnero.qqq.frontend.android.core.model.metadata.QFieldMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.QFieldType
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime

/**
 * A key present in values wins even when it maps to null, so an explicit null is kept instead of
 * the default.
 */
fun semanticInitialValue(field: QFieldMetaData, values: Map<String, Any?>) =
    if (values.containsKey(field.name)) values[field.name] else field.defaultValue

/**
 * Bad INTEGER or LONG text gives null, DECIMAL stays a string, and BOOLEAN accepts only a Boolean
 * or the exact text true or false.
 */
fun semanticFieldValue(field: QFieldMetaData, raw: Any?): Any? {
    if (raw == null || raw == "") return null
    val s = raw.toString()
    return when (field.type) {
        QFieldType.INTEGER -> s.toIntOrNull()
        QFieldType.LONG -> s.toLongOrNull()
        QFieldType.DECIMAL -> s
        QFieldType.BOOLEAN -> raw as? Boolean ?: s.toBooleanStrictOrNull()
        else -> raw
    }
}

fun validateSemanticField(field: QFieldMetaData, raw: Any?): String? {
    val text = raw?.toString() ?: ""
    val validation = field.validation
    // Empty text skips every later check.
    if (text.isEmpty()) return if (field.isRequired || validation?.required == true) "${field.label} is required." else null
    if (field.type in setOf(QFieldType.INTEGER, QFieldType.LONG, QFieldType.BOOLEAN) && semanticFieldValue(field, raw) == null) return "Enter a valid ${field.type.name.lowercase()} value."
    // Parsed for every type, so the range checks also apply to any field whose text reads as a
    // number.
    val decimal = text.toBigDecimalOrNull()
    if (field.type == QFieldType.DECIMAL && decimal == null) return "Enter a valid decimal value."
    if (!when (field.type) {
            QFieldType.DATE -> runCatching { LocalDate.parse(text) }.isSuccess
            QFieldType.TIME -> runCatching { LocalTime.parse(text) }.isSuccess
            QFieldType.DATE_TIME -> runCatching { OffsetDateTime.parse(text) }.isSuccess
            else -> true
        }) return semanticFieldHint(field) ?: "Enter a valid date or time."
    if (validation?.maxLength != null && text.length > validation.maxLength!! && validation.tooLongBehavior == "ERROR") return "${field.label} must contain at most ${validation.maxLength} characters."
    // A boundary value fails only when the inclusive flag is exactly false; with minValue "10",
    // "10.0" fails because compareTo ignores scale.
    if (decimal != null) validation?.minValue?.toBigDecimalOrNull()?.let { if (decimal < it || decimal.compareTo(it) == 0 && validation.minInclusive == false) return "${field.label} is below the allowed minimum." }
    if (decimal != null) validation?.maxValue?.toBigDecimalOrNull()?.let { if (decimal > it || decimal.compareTo(it) == 0 && validation.maxInclusive == false) return "${field.label} exceeds the allowed maximum." }
    // A pattern that fails to compile is skipped.
    validation?.pattern?.let { pattern -> runCatching { Regex(pattern) }.getOrNull()?.let { if (!it.matches(text)) return validation.patternMessage ?: "${field.label} does not match the required format." } }
    // An empty list allows anything; otherwise text must equal some entry's id as a string.
    field.inlinePossibleValueSource?.let { if (it.isNotEmpty() && it.none { value -> value.id.toString() == text }) return "Choose one of the available values for ${field.label}." }
    return null
}

fun semanticFieldHint(field: QFieldMetaData): String? = when(field.type){
    QFieldType.DATE->"Use YYYY-MM-DD."
    QFieldType.TIME->"Use HH:mm:ss."
    QFieldType.DATE_TIME->"Use YYYY-MM-DDTHH:mm:ssZ or a UTC offset, for example 2026-10-30T09:00:00-05:00."
    else->null}
