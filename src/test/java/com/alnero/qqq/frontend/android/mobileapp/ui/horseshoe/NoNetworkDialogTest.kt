/*
 * Shows and dismisses the top bar's no-network dialog without a real network. It calls every
 * network callback the app registered with Robolectric's ConnectivityManager, first with a lost
 * network and then with the same network available again.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.alnero.qqq.frontend.android.mobileapp.QMobileAppMain
import com.alnero.qqq.frontend.android.mobileapp.ui.waitFor
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ViewModelFixture
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** The top bar's no-network dialog, driven by the system's network callbacks (Robolectric's ConnectivityManager). */
@RunWith(RobolectricTestRunner::class)
class NoNetworkDialogTest
{
   @get:Rule
   val rule = createComposeRule()

   private val fixture = ViewModelFixture(ViewModelFixture.newServer())

   @Test
   fun losingTheNetworkShowsTheDialogUntilItReturns()
   {
      rule.setContent { QMobileAppMain(fixture.viewModel, "Scanner") }
      rule.waitFor(hasTestTag("topBar.menuIcon"))
      val connectivity = shadowOf(ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java))
      // One network handle serves for both the loss and the return, so the callbacks see the same
      // network come back.
      val wifi = ShadowNetwork.newInstance(101)
      // as the system reports to the registered callbacks: the Wi-Fi network's loss, then its return
      rule.runOnIdle { connectivity.networkCallbacks.forEach { it.onLost(wifi) } }
      rule.waitFor(hasText("No Network Connection"))
      rule.runOnIdle { connectivity.networkCallbacks.forEach { it.onAvailable(wifi) } }
      rule.waitForIdle()
      // Once the network is available again the dialog is gone, with none of its text left.
      rule.onAllNodesWithText("No Network Connection").assertCountEquals(0)
   }
}
