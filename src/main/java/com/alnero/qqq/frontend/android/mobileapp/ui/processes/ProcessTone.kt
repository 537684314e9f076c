package com.alnero.qqq.frontend.android.mobileapp.ui.processes

/**
 * Each tone pairs a platform tone type with its length in milliseconds.
 */
enum class ProcessTone(
    val platformType: Int,
    val durationMs: Int,
){
    SUBMIT (25,80),
    LOADING (24,25)
}
