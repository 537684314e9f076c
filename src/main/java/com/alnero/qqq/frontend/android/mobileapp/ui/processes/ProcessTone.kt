/*
 * Pairs each process sound with a ToneGenerator tone type and a duration in milliseconds.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.processes

import android.media.ToneGenerator

enum class ProcessTone(
    val platformType: Int,
    val durationMs: Int,
){
    SUBMIT (ToneGenerator.TONE_PROP_ACK,80),
    LOADING (ToneGenerator.TONE_PROP_BEEP,25)
}
