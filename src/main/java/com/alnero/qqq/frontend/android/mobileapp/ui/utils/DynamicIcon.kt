/*
 * Looks up a drawable resource by the icon's name at runtime and shows it, falling back to
 * defaultRes when no drawable matches.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.utils

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource

import com.alnero.qqq.frontend.android.core.model.metadata.QIcon

/*******************************************************************************
 ** the drawable named by the icon, when the app ships one; else defaultRes.
 *******************************************************************************/
@Composable
fun DynamicIcon(icon: QIcon, defaultRes: Int, modifier: Modifier = Modifier)
{
   val context = LocalContext.current
   // The lookup is remembered by icon name only, so a changed defaultRes alone does not redo it.
   val drawableId = remember(icon.name) { DrawableUtils.loadDrawableId(context, icon.name) ?: defaultRes }
   // The icon's name doubles as its accessibility description.
   Icon(painterResource(drawableId), contentDescription = icon.name, modifier = modifier)
}
