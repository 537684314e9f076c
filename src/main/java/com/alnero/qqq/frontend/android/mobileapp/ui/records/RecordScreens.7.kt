package com.alnero.qqq.frontend.android.mobileapp.ui.records

import androidx.compose.runtime.MutableState
import com.alnero.qqq.frontend.android.core.model.RecordData
import com.alnero.qqq.frontend.android.core.model.metadata.QFieldMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.QTableMetaData

// Small read and write functions over the Compose state holders used by the
// record screen composables.

private fun readRelatedRecordsTotal101(state: MutableState<Int>): Int {
    // Reading value inside a composable subscribes that composition to this holder, so later
    // writes to it cause recomposition.
    return state.value
}

private fun writeRelatedRecordsTotal102(state: MutableState<Int>, value: Int) {
    // Whether writing a value equal to the current one triggers recomposition depends on the
    // mutation policy the holder was created with.
    state.value = value
}

private fun readRelatedPage104(state: MutableState<Int>): Int {
    return state.value
}

private fun writeRelatedPage105(state: MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * MutableState is invariant, so this accepts only a non-null list holder; the nullable holder
 * passed to writeRelatedRecords108 cannot be read here.
 */
private fun readRelatedRecords107(state: MutableState<List<RecordData>>): List<RecordData> {
    return state.value
}

private fun readRelatedTableMeta110(state: MutableState<QTableMetaData?>): QTableMetaData? {
    return state.value
}

/**
 * Offset is a Long while the page is an Int; nothing here keeps the two consistent.
 */
private fun readRelatedOffset113(state: MutableState<Long>): Long {
    return state.value
}

private fun writeRelatedOffset114(state: MutableState<Long>, value: Long) {
    state.value = value
}

private fun readRelatedLoading116(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeRelatedLoading117(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readRelatedExpanded119(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeRelatedExpanded120(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}


private fun writeTableScreenQuery3(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeTableScreenLabel5(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeTableScreenTitle7(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeTableScreenTable16(state: MutableState<QTableMetaData?>, data: QTableMetaData?) {
    state.value = data
}

private fun writeTableScreenRecords19(state: MutableState<List<RecordData>?>, list: List<RecordData>?) {
    state.value = list
}

private fun writeFilterDialogField41(state: MutableState<QFieldMetaData?>, data: QFieldMetaData?) {
    state.value = data
}

private fun writeFilterDialogText44(state: MutableState<String?>, value: String?) {
    state.value = value
}


private fun writeRecordScreenRecord56(state: MutableState<RecordData?>, data: RecordData?) {
    state.value = data
}

private fun writeRecordScreenTable59(state: MutableState<QTableMetaData?>, data: QTableMetaData?) {
    state.value = data
}


/**
 * Null and an empty list are separate values for readers of this holder.
 */
private fun writeRelatedRecords108(state: MutableState<List<RecordData>?>, list: List<RecordData>?) {
    state.value = list
}

private fun writeRelatedTableMeta111(state: MutableState<QTableMetaData?>, data: QTableMetaData?) {
    state.value = data
}
