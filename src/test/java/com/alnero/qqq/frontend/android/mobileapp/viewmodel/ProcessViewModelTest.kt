/*
 * Runs the adjustInventory process through ProcessViewModel and the navigator, and checks how
 * leaving behaves while the process waits on the backend. Each test instance builds a
 * ViewModelFixture that is already signed in. The server URL is created lazily once in the
 * companion, so every test in the class shares one server and its data.
 */
package com.alnero.qqq.frontend.android.mobileapp.viewmodel

import com.alnero.qqq.frontend.android.core.model.metadata.QAppNodeType
import com.alnero.qqq.frontend.android.core.model.metadata.QAppTreeNode
import com.alnero.qqq.frontend.android.mobileapp.ui.awaitRunning
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A process run through ProcessViewModel and the navigator, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProcessViewModelTest
{
   // JUnit makes a new instance per test, so each test gets a fresh, signed-in view model over the
   // class's shared server.
   private val fixture = ViewModelFixture(server).apply { signIn() }
   private val viewModel = fixture.viewModel

   private fun openAdjustInventory(): ProcessViewModel
   {
      // Navigating to the process node first puts "Adjust inventory" on the title stack, which the
      // leave test checks later.
      viewModel.qNavigator.navigateTo(QAppTreeNode("adjustInventory", "Adjust inventory", QAppNodeType.PROCESS))
      val process = viewModel.startProcess("adjustInventory")
      // Values are only put in once the "input" step is active, so they land in the step that
      // runStep submits.
      awaitRunning { process.activeStep?.name == "input" }
      process.processValues.putAll(mapOf("itemId" to "1", "adjustment" to "5000", "reason" to "FOUND"))
      return process
   }

   @Test
   fun leaveRequestWaitsWhileTheProcessIsWaiting()
   {
      val process = openAdjustInventory()
      process.processValues["adjustment"] = "4"
      process.runStep()
      // Popping while the step is still with the backend does not leave; it raises a leave request
      // instead.
      viewModel.qNavigator.popStack()
      assertEquals("Leave this process?", viewModel.qNavigator.leaveRequest?.title)
      assertNotNull(process.navigationBlockReason())
      // This first confirm, made while the process is still waiting, keeps the process on screen:
      // the title stack still holds only its title.
      viewModel.qNavigator.confirmLeave()
      assertEquals(listOf("Adjust inventory"), viewModel.qNavigator.titleStack)

      awaitRunning { !process.waitingOnBackend }
      // Once the backend has answered, a second confirm does leave. The navigator reaches home,
      // and no leave request or active process remains.
      viewModel.qNavigator.confirmLeave()
      awaitRunning { viewModel.qNavigator.atHome }
      assertNull(viewModel.qNavigator.leaveRequest)
      assertNull(viewModel.activeProcessViewModel)
   }

   companion object
   {
      private val server by lazy { ViewModelFixture.newServer() }
   }
}
