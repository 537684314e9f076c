/*
 * A generic picker: an outlined button shows the label of the current selection with a drop-down
 * arrow, and tapping it opens a menu of every option. Choosing one closes the menu and reports it
 * through onSelect; the caller holds the selection, so the button changes only when a new selected
 * value is passed in.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.utils

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/*******************************************************************************
 ** a button showing the selected option; tapping it lists the options, and
 ** picking one hands it to onSelect and closes the list.
 *******************************************************************************/
@Composable
fun <T> Dropdown(selected: T, options: List<T>, label: (T) -> String, onSelect: (T) -> Unit)
{
   // Whether the menu is open is remembered per call site across recompositions and starts closed.
   val expanded = remember { mutableStateOf(false) }
   Box()
   {
      OutlinedButton(onClick = { expanded.value = true })
      {
         Text(label(selected))
         Icon(Icons.Filled.ArrowDropDown, null)
      }
      DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false })
      {
         // Each option's text comes from the same label function as the button, and the menu
         // closes before onSelect runs.
         options.forEach { option ->
            DropdownMenuItem(
               text = { Text(label(option)) },
               onClick = {
                  expanded.value = false
                  onSelect(option)
               })
         }
      }
   }
}
