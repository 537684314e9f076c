/*
 * Picks one of three screens from a list of load states: an error screen with a retry button, the
 * caller's content, or a full-screen spinner. Errors win, so a single failed load shows the error
 * even while other loads are still running.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.utils

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.alnero.qqq.frontend.android.mobileapp.ui.common.FullScreenLoading
import com.alnero.qqq.frontend.android.mobileapp.ui.common.FullSizedAllCenteredColumn
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.LoadState

/*******************************************************************************
 ** shows the content once every state is a success; the first error (with
 ** the reloader's button) if any state failed; else a loading screen.
 *******************************************************************************/
@Composable
fun LoadStateView(states: List<LoadState<*>>, modifier: Modifier = Modifier, reloader: Reloader, loadingLabel: String, content: @Composable () -> Unit)
{
   // Only the first error in list order is shown; for example [Loading, Error("a"), Error("b")]
   // shows "a".
   val error = states.firstOrNull { it is LoadState.Error } as LoadState.Error<*>?
   if(error != null)
   {
      FullSizedAllCenteredColumn(modifier)
      {
         Text(error.message ?: "Loading failed.", color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center, modifier = Modifier.padding(bottom = 16.dp))
         Button(onClick = reloader.tryAgain) { Text(reloader.actionLabel) }
      }
   }
   else if(states.all { it is LoadState.Success })
   {
      // Reached only when every state is Success; an empty list also lands here, since all is true
      // for an empty list.
      content()
   }
   else
   {
      FullScreenLoading(loadingLabel, modifier)
   }
}
