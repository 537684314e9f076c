package com.alnero.qqq.frontend.android.mobileapp.ui.records

import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.compose.rememberNavController
import com.alnero.qqq.frontend.android.core.controllers.NetworkQQQRepository
import com.alnero.qqq.frontend.android.core.model.Environment
import com.alnero.qqq.frontend.android.core.model.metadata.QAppNodeType
import com.alnero.qqq.frontend.android.core.model.metadata.QAppTreeNode
import com.alnero.qqq.frontend.android.mobileapp.container.QAppContainer
import com.alnero.qqq.frontend.android.mobileapp.data.MockPreferencesDataStore
import com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe.QApplicationWrapper
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.LoadState
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel
import org.robolectric.shadows.ShadowLooper
import stubs.qqq.QqqStubServer

/**
 * The library's signed-in app screens (QApplicationWrapper and its NavHost) on a QQQ stand-in
 * server, signed in as the stand-in user through the view model's password sign-in.
 */
internal class StandInApp(private val rule: ComposeContentTestRule, server: String = QqqStubServer.shared())
{
   val viewModel: QViewModel

   init
   {
      QAppContainer.availableEnvironments = listOf(Environment("Stand-in", server))
      viewModel = QViewModel(NetworkQQQRepository(server = server), MockPreferencesDataStore())
      viewModel.logger = { category, message -> System.err.println("$category: $message") }
      rule.setContent {
         val navController = rememberNavController()
         if(viewModel.navController !== navController) viewModel.navController = navController
         QApplicationWrapper(viewModel, navigator = viewModel.qNavigator)
      }
      await { viewModel.authenticationMetaDataLoadState is LoadState.Success }
      rule.runOnUiThread { viewModel.logInWithPassword("jane", "stand-in-pass-1") }
      runCatching { await { viewModel.qInstanceLoadState is LoadState.Success } }.onFailure {
         throw AssertionError("Not signed in: ${viewModel.manageSessionLoadState} ${viewModel.isAuthenticated} ${viewModel.qInstanceLoadState}", it)
      }
      rule.waitForIdle()
   }

   /**
    * Waits until the condition holds; the view model's answers from the server arrive on the main
    * looper, which the test runs between checks.
    */
   fun await(condition: () -> Boolean)
   {
      rule.waitUntil(10_000) {
         ShadowLooper.idleMainLooper()
         condition()
      }
   }

   /** Opens a node of the app tree (a table or a process) through the navigator. */
   fun open(type: QAppNodeType, name: String)
   {
      rule.runOnUiThread { viewModel.qNavigator.navigateTo(QAppTreeNode(name, name, type)) }
      rule.waitForIdle()
   }

   /** Waits (on the real server) until a node with this text is shown. */
   fun awaitText(text: String, substring: Boolean = false)
   {
      await { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
   }

   fun awaitTag(tag: String)
   {
      await { rule.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }
   }
}
