/*
 * Clears the shared diagnostics-open flag whenever it is invoked, so it can be passed anywhere a
 * no-argument close callback is expected.
 */
package com.alnero.qqq.frontend.android.mobileapp

import androidx.compose.runtime.MutableState

class CloseDiagnosticsAction(private val diagnosticsOpen: MutableState<Boolean>): () -> Unit
{
   override fun invoke()
   {
      diagnosticsOpen.value = false
   }
}
