/*
 * Follows a newly signed-in device through the approval gate. Sign-in leaves it PENDING on the
 * server; the test approves it through the server's device routes; and "Check again" then leads to
 * the home screen with the Inventory app.
 */
package io.callador.mobile.scanner

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alnero.qqq.frontend.android.mobileapp.ui.createMainThreadComposeRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DeviceApprovalTest {
   private val compose = createMainThreadComposeRule<ScannerActivity>()

   @get:Rule
   val rules: TestRule = RuleChain.outerRule { base, _ -> HostDeviceFixture.chooseServer(); base }.around(compose)

   @Test
   fun newDeviceWaitsForApprovalThenShowsTheApps() {
      val host = HostDeviceFixture(compose)
      // The id comes from the per-server preferences where the app stored its registration.
      val id = host.signInPending()
      // single fails unless exactly one device on the server has this id.
      assertEquals("PENDING", host.devices.devices().single { it.id == id }.status)

      host.devices.approve(id)
      // The approval on the server shows only after "Check again" asks again.
      compose.onNodeWithText("Check again").performClick()
      host.waitForText("Inventory")
   }
}
