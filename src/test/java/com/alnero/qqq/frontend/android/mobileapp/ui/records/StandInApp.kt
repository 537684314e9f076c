package com.alnero.qqq.frontend.android.mobileapp.ui.records

import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.compose.rememberNavController
import com.alnero.qqq.frontend.android.core.model.metadata.QAppNodeType
import com.alnero.qqq.frontend.android.core.model.metadata.QAppTreeNode
import com.alnero.qqq.frontend.android.mobileapp.ui.awaitRunning
import com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe.QApplicationWrapper
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ViewModelFixture
import stubs.qqq.QqqStubServer

/**
 * The library's signed-in app screens (QApplicationWrapper and its NavHost) on a QQQ stand-in
 * server, signed in as the stand-in user through the view model's password sign-in.
 */
internal class StandInApp(private val rule: ComposeContentTestRule, server: String = QqqStubServer.shared())
{
   private val fixture = ViewModelFixture(server)
   val viewModel: QViewModel = fixture.viewModel

   init
   {
      rule.setContent {
         val navController = rememberNavController()
         if(viewModel.navController !== navController) viewModel.navController = navController
         QApplicationWrapper(viewModel, navigator = viewModel.qNavigator)
      }
      fixture.signIn()
      rule.waitForIdle()
   }

   /** Runs the app (answers from the server arrive on the main looper) until the condition holds. */
   fun await(condition: () -> Boolean) = awaitRunning(rule, condition = condition)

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
