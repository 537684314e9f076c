/*
 * Lays out content in a Column that fills all available space and centres its children both
 * vertically and horizontally; the loading and error screens here build on it.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/*******************************************************************************
 ** a column that fills the screen and centers its content both ways
 *******************************************************************************/
@Composable
fun FullSizedAllCenteredColumn(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit)
{
   // The caller's modifier comes first in the chain, so fillMaxSize and the 16dp inner padding
   // follow whatever it sets, and content runs in ColumnScope so children can use weight or align.
   Column(
      modifier = modifier.fillMaxSize().padding(16.dp),
      verticalArrangement = Arrangement.Center,
      horizontalAlignment = Alignment.CenterHorizontally,
      content = content
   )
}
