/*
 * Shows a progress spinner with a text label beneath it in the middle of the screen, used while
 * something loads.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.common

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/*******************************************************************************
 ** a spinner with a label under it, centered on the whole screen
 *******************************************************************************/
@Composable
fun FullScreenLoading(label: String, modifier: Modifier = Modifier)
{
   FullSizedAllCenteredColumn(modifier)
   {
      CircularProgressIndicator()
      // The top padding on the text keeps the label 16dp below the spinner.
      Text(label, modifier = Modifier.padding(top = 16.dp))
   }
}
