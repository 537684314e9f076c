/*
 * Shows the app's about-and-settings dialog: app title, current server base URL, device-specific
 * settings taken from the composition, and app version. When several environments exist, a
 * dropdown writes the pick into local state only. The switch button closes the dialog, then asks
 * the navigator to confirm leaving, and switches environment only after that confirmation. The
 * caller owns the open flag; dismissing, closing and switching all set it false.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alnero.qqq.frontend.android.mobileapp.container.QAppContainer
import com.alnero.qqq.frontend.android.mobileapp.ui.utils.Dropdown
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

/*******************************************************************************
 ** the menu dialog (e.g., for showing app w/version info, etc)
 *******************************************************************************/
@Composable
fun MenuDialog(qViewModel: QViewModel, appTitle: String, isMenuDialogOpen: MutableState<Boolean>)
{
   // Local copy of the environment, so browsing the dropdown leaves the view model untouched until
   // a switch is confirmed; remember keeps it across recompositions of this dialog.
   val selectedEnvironment = remember { mutableStateOf(qViewModel.environment) }

   AlertDialog(
      onDismissRequest = { isMenuDialogOpen.value = false },
      confirmButton = {
         TextButton(
            onClick = {
               isMenuDialogOpen.value = false
            },
            content = menuDialogCloseLabel
         )
      },
      title = menuDialogTitle,
      text = {
         Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
         )
         {
            Text(appTitle)
            Text("Server: " + qViewModel.environment.baseUrl)

            ///////////////////////////////////////////////////////////
            // device-specific settings content, from the composition //
            ///////////////////////////////////////////////////////////
            LocalDeviceSettings.current()

            // With zero or one environment there is nothing to choose, so the picker and switch
            // button are left out.
            if(QAppContainer.availableEnvironments.size > 1)
            {
               Dropdown(selectedEnvironment.value, QAppContainer.availableEnvironments, { it.label }) { selectedEnvironment.value = it }

               // The switch button stays disabled while the pick equals the live environment, so
               // re-selecting the current server cannot trigger a sign-out.
               val unchanged = selectedEnvironment.value == qViewModel.environment
               TextButton(
                  enabled = !unchanged,
                  onClick = {
                     isMenuDialogOpen.value = false
                     qViewModel.qNavigator.requestLeave("Change server and sign out?", confirmButtonLabel = "Change server", dropAllHistoryBehind = true)
                     {
                        // Runs only from the navigator's confirm callback, after history behind is
                        // dropped; the empty lambda ignores completion.
                        qViewModel.switchEnvironment(selectedEnvironment.value) {}
                     }
                  },
                  content = menuDialogSwitchLabel
               )
            }

            Text("Application version: " + QViewModel.applicationVersion)
         }
      }
   )
}
