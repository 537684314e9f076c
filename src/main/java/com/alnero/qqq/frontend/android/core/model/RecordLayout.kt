package com.alnero.qqq.frontend.android.core.model

import com.alnero.qqq.frontend.android.core.model.metadata.QRecordAssociation
import com.alnero.qqq.frontend.android.core.model.metadata.QTableMetaData
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/** Groups the table's visible fields by its visible sections, in section order.
 *  Hidden and heavy fields are excluded, as are fields listed in hidden sections.
 *  Fields no visible section claims go into a trailing "Other fields" group, or
 *  into a single "Details" group when no section produced a group. */
fun QTableMetaData.recordGroups(): List<RecordFieldGroup> {
    // Fields in any hidden section stay out even when a visible section also lists them.
    val hiddenSectionFields = (sections.orEmpty())
        .filter { it.isHidden || it.hidden }
        .flatMap { it.fieldNames.orEmpty() }
        .toSet()
    val remaining = fields.filterValues { !it.isHidden && !it.isHeavy }
        .toMutableMap()
        .apply { hiddenSectionFields.forEach(::remove) }
    val visibleSections = (sections.orEmpty()).filter { !it.isHidden && !it.hidden }
    val grouped = visibleSections.mapNotNull { section ->
        val fields = section.fieldNames.orEmpty().mapNotNull(remaining::remove)
        if (fields.isEmpty()) null else RecordFieldGroup(section.label ?: section.name, fields)
    }.toMutableList()
    if (remaining.isNotEmpty()) {
        val label = if (grouped.isEmpty()) "Details" else "Other fields"
        grouped += RecordFieldGroup(label, remaining.values.toList())
    }
    return grouped
}

/** Maps a parent record's values onto equality criteria for the associated table's
 *  records, or null when the join doesn't connect [parentTable] with the associated
 *  table, has no join-ons, or the parent lacks a usable value for a join field.
 *  The associated table may be either the join's right table or its left table. */
fun QRecordAssociation.parentMatches(parentTable: String, record: RecordData): Map<String, JsonElement>? {
    // If both join tables equal parentTable and the associated table, both flags hold and the
    // right-side reading wins.
    val associationIsRight = join.leftTable == parentTable && join.rightTable == associatedTableName
    val associationIsLeft = join.rightTable == parentTable && join.leftTable == associatedTableName
    if (!associationIsRight && !associationIsLeft) {
        return null
    }
    if (join.joinOns.isEmpty()) {
        return null
    }
    val match = linkedMapOf<String, JsonElement>()
    for (joinOn in join.joinOns) {
        // Pick the parent-side and child-side columns of this join regardless of direction.
        val parentColumn = if (associationIsRight) joinOn.leftField else joinOn.rightField
        val childColumn = if (associationIsRight) joinOn.rightField else joinOn.leftField
        val value = record.values[parentColumn]
        // JsonNull is itself a JsonPrimitive, so it needs its own check.
        if (childColumn.isBlank() || parentColumn.isBlank() || value !is JsonPrimitive || value == JsonNull) {
            return null
        }
        // A second join-on reaching the same child column aborts instead of overwriting the first
        // value.
        if (match.containsKey(childColumn)) {
            return null
        }
        match[childColumn] = value
    }
    return match
}
