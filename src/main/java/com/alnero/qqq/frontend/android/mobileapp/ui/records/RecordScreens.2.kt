package com.alnero.qqq.frontend.android.mobileapp.ui.records

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.alnero.qqq.frontend.android.core.model.textFields
import com.alnero.qqq.frontend.android.core.model.metadata.QTableMetaData

// Dialog that picks one of the table's text fields and a value to filter all records by.
@Composable
private fun RecordFilterDialog(table: QTableMetaData, initialField: String, initialValue: String, close: () -> Unit, apply: (String, String) -> Unit) {
  val fields = table.textFields()
  // Falls back to the first text field when initialField is not among them; the table needs at
  // least one text field, or first() throws. Without remember keys, later changes to initialField
  // or initialValue are ignored while the dialog stays composed.
  var field by remember { mutableStateOf(fields.firstOrNull { it.name == initialField } ?: fields.first()) }
  var value by remember { mutableStateOf(initialValue) }
  var fieldMenuOpen by remember { mutableStateOf(false) }
  AlertDialog(
    onDismissRequest = close,
    confirmButton = { TextButton({ apply(field.name, value.trim()) }) { Text("Use Filter") } },
    dismissButton = { TextButton(close) { Text("Cancel") } },
    title = { Text("All Records Filter") },
    text = {
      Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The Box anchors the DropdownMenu to the field button it opens from.
        Box(contentAlignment = Alignment.TopStart) {
          // A blank label falls back to the field name, here and in the menu items.
          TextButton(onClick = { fieldMenuOpen = true }) { Text(field.label.ifBlank { field.name }) }
          DropdownMenu(expanded = fieldMenuOpen, onDismissRequest = { fieldMenuOpen = false }) {
            fields.forEach { available ->
              DropdownMenuItem(
                text = { Text(available.label.ifBlank { available.name }) },
                onClick = {
                  field = available
                  fieldMenuOpen = false
                })
            }
          }
        }
        // The typed value is kept as entered and is only trimmed when the filter is applied.
        OutlinedTextField(
          value = value,
          onValueChange = { value = it },
          label = { Text("Value") },
          singleLine = true,
          modifier = Modifier.testTag("records.filter.value")
        )
      }
    })
}
