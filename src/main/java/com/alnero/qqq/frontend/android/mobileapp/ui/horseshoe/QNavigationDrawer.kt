/*
 * Wraps caller-supplied content in a modal navigation drawer whose open or closed state comes from
 * the shared TopLevelAppState, so other code holding that state can drive the same drawer. The
 * drawer sheet shows a title row with a menu button that closes it, then a divider, then a log-out
 * entry. That entry depends on isLoggedIn(): it is a clickable item when logged in and a greyed,
 * inert row otherwise. The caller's content sits in a top-start Column in the drawer's main area.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.alnero.qqq.frontend.android.mobileapp.viewmodel.TopLevelAppState

@Composable
fun QNavigationDrawer(topLevelAppState: TopLevelAppState, content: @Composable ColumnScope.() -> Unit)
{
    // The drawer state is taken from the app state, not created locally, so opening and closing
    // stays in step with any other code that uses topLevelAppState.
    val navDrawerState = topLevelAppState.navDrawerState

    ModalNavigationDrawer(
        drawerContent =
        {
            ModalDrawerSheet(modifier = Modifier.padding(top = 24.dp))
            {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top)
                {
                    Text(text = "QNav Drawer title", modifier = Modifier.padding(16.dp), fontWeight = FontWeight.Bold)
                    // The button only closes the drawer, and it does so through topLevelAppState
                    // rather than through navDrawerState directly.
                    IconButton(onClick = { topLevelAppState.closeNavDrawer() }) {
                        Icon(imageVector = Icons.Default.Menu, contentDescription = "Menu")
                    }
                }
                HorizontalDivider()

                // The login check is made each time this sheet composes and picks between the
                // active item and the inert placeholder.
                if(topLevelAppState.isLoggedIn())
                {
                    // On click, logOut() runs before closeNavDrawer(), so the session ends before
                    // the drawer closes.
                    NavigationDrawerItem(
                        label = { Text("Log Out") },
                        selected = false,
                        onClick = { topLevelAppState.logOut(); topLevelAppState.closeNavDrawer() },
                        icon = {
                            Icon(Icons.Default.AccountCircle, contentDescription = "Log Out")
                        }
                    )
                }
                else
                {
                    // This row has no click handler, so when logged out the entry is shown in grey
                    // and does nothing when tapped.
                    Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically)
                    {
                        // todo - light or dark mode softer color?
                        Icon(imageVector = Icons.Default.AccountCircle, contentDescription = "Log Out", tint = Color.Gray)
                        Text(text = "Log Out", color = Color.Gray)
                    }
                }
            }
        },
        drawerState = navDrawerState
    )
    {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start)
        {
            // The content is invoked with the Column as its receiver, which is why its parameter
            // type is a ColumnScope extension.
            content()
        }
    }
}
