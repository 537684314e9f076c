/*
 * Signs in an approved device through HostDeviceFixture, opens the settings dialog and then its
 * About entry, and checks that the licence list shows a shipped library and a licence name. The
 * rule chain picks a fresh server before the compose rule launches ScannerActivity, so the app
 * starts at that server's sign-in.
 */
package io.callador.mobile.scanner

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alnero.qqq.frontend.android.mobileapp.ui.createMainThreadComposeRule
import com.alnero.qqq.frontend.android.mobileapp.ui.scrollIntoView
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith

/** The settings dialog's About screen with the licence list the app ships (res/raw/aboutlibraries.json). */
@RunWith(AndroidJUnit4::class)
class AboutScreenTest {
   private val compose = createMainThreadComposeRule<ScannerActivity>()

   /**
    * The outer rule runs chooseServer before the compose rule starts the activity, so the saved
    * server URL is in place when the app reads it.
    */
   @get:Rule
   val rules: TestRule = RuleChain.outerRule { base, _ -> HostDeviceFixture.chooseServer(); base }.around(compose)

   @Test
   fun aboutListsTheShippedLibrariesWithTheirLicences() {
      val host = HostDeviceFixture(compose)
      host.signInApproved()
      host.openSettings()
      // scrollIntoView brings the entry into reach first, because clicks go to the node's
      // on-screen position.
      compose.onNodeWithText("About QRun").scrollIntoView(compose).performClick()
      host.waitForText("Open-source licences")
      compose.onNodeWithText("Activity Compose 1.9.3").assertExists()
      // This waits rather than asserting at once, so the licence text may appear on a later frame.
      host.waitForText("Apache License 2.0")
   }
}
