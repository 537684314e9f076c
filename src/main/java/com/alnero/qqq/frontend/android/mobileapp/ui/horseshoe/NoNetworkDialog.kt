/*
 * Renders a Material 3 alert dialog reporting a lost network connection, with a title, a large red
 * warning icon as its body, and two text buttons offering to keep trying to connect or to change
 * job type.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

@Composable
fun NoNetworkDialog(qViewModel: QViewModel) {
   // The 100 dp warning icon fills the dialog's text slot, so the dialog shows no message text
   // beneath its title.
   AlertDialog(
      onDismissRequest = { },
      confirmButton = {
         TextButton(
            onClick = { }
         )
         { Text("Keep trying to connect") }
      },
      dismissButton = {
         TextButton(
            onClick = { }
         )
         { Text("Change job type") }
      },
      title = { Text("No Network Connection") },
      text = {
         Icon(
            imageVector = Icons.Filled.Warning,
            tint = Color.Red,
            contentDescription = "No Network Connection", modifier = Modifier.size(100.dp)
         )
      }
   )
}
