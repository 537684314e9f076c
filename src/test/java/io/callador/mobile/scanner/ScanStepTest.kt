package io.callador.mobile.scanner

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alnero.qqq.frontend.android.mobileapp.ui.createMainThreadComposeRule
import com.symbol.emdk.barcode.ScanDataCollection
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import stubs.emdk.EmdkDevice

@RunWith(AndroidJUnit4::class)
class ScanStepTest {
   private val compose = createMainThreadComposeRule<ScannerActivity>()

   @get:Rule
   val rules: TestRule = RuleChain.outerRule { base, _ -> HostDeviceFixture.chooseServer(); base }.around(compose)

   @Test
   fun manualScanIsAcknowledgedByTheStep() {
      val host = HostDeviceFixture(compose)
      host.signInApproved()
      host.openProcess("operations", "scanItems")
      host.waitForText("Scan an item")
      compose.onNodeWithText("Barcode").performTextInput("ITEM-0042")
      // hasClickAction narrows the match to the clickable node among those with this text, whose
      // OnClick action is invoked directly.
      compose.onNode(hasText("Submit barcode") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)

      host.waitForText("Confirmed by server")
      // JSON string values print with their quotes, so the match is against "\"ITEM-0042\"", and
      // trim('"') below strips them to get the plain id.
      val scan = host.devices.scans().single { it["barcode"].toString() == "\"ITEM-0042\"" }
      host.waitForText("Saved scan ${scan["scanId"].toString().trim('"')}")
      assertEquals("\"manual\"", scan["scanSource"].toString())
   }

   @Test
   fun emdkScanReachesTheSameStep() {
      // Set up before the fixture is made and sign-in starts.
      HostDeviceFixture.zebraHandheld()
      val host = HostDeviceFixture(compose)
      host.signInApproved()
      host.openProcess("operations", "scanItems")
      host.waitForText("Scanner ready")

      // The scan must report true; the wait for "Scanner ready" comes first so the trigger lands
      // on a reading scanner.
      assertEquals(true, EmdkDevice.scan("4006381333931", ScanDataCollection.LabelType.EAN13))
      host.waitForText("Confirmed by server")
      val scan = host.devices.scans().single { it["barcode"].toString() == "\"4006381333931\"" }
      assertEquals("\"zebra-emdk\"", scan["scanSource"].toString())
   }
}
