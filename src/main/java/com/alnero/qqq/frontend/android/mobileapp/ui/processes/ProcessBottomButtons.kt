/*
 * Lays out a full-width row of fixed-width buttons driven by ProcessViewModel. One button calls
 * requestClose and reads Close once no steps remain, otherwise Cancel. While steps remain, a
 * second button calls runStep. Labels and enabled states are read from the view model on each
 * recomposition.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.processes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ProcessViewModel

@Composable
fun ProcessBottomButtons(processViewModel: ProcessViewModel)
{
   Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceEvenly,
      verticalAlignment = Alignment.Top
   )
   {
      // Read once so both buttons agree on whether any steps remain.
      val noMoreSteps = processViewModel.noMoreSteps
      Button(
         onClick = { processViewModel.requestClose() },
         modifier = Modifier.requiredWidth(100.dp),
         enabled = !processViewModel.cancelling
      )
      {
         Text(if (noMoreSteps) "Close" else "Cancel")
      }

      if(!noMoreSteps)
      {
         // Next is enabled only when there is no backend wait, cancellation, client-work block or
         // unsupported reason.
         val enabled = !processViewModel.waitingOnBackend && !processViewModel.cancelling && processViewModel.clientWorkBlockReason == null && processViewModel.unsupportedReason() == null;

         Button(
            onClick = { processViewModel.runStep() },
            modifier = Modifier.requiredWidth(100.dp),
            enabled = enabled)
         {
            Text(processViewModel.nextButtonLabel)
         }
      }
   }
}
