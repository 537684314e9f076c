package com.alnero.qqq.frontend.android.mobileapp

import com.alnero.qqq.frontend.android.mobileapp.viewmodel.TopLevelAppState

/**
 * The top bar's menu-icon callback: it opens the navigation drawer.
 */
class TopAppBarMenuAction(private val topLevelAppState: TopLevelAppState): () -> Unit
{
   override fun invoke()
   {
      topLevelAppState.openNavDrawer()
   }
}
