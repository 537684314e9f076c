package io.callador.mobile.scanner

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ViewModelFixture
import com.alnero.qqq.frontend.android.mobileapp.ui.createMainThreadComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith

/** A server that signs in through Auth0: the host refuses it with its message instead of a sign-in it cannot finish. */
@RunWith(AndroidJUnit4::class)
class Auth0SignInTest {
   private val compose = createMainThreadComposeRule<ScannerActivity>()

   @get:Rule
   val rules: TestRule = RuleChain.outerRule { base, _ ->
      HostDeviceFixture.chooseServer(ViewModelFixture.auth0Server())
      base
   }.around(compose)

   @Test
   fun auth0ServerGetsTheUnsupportedProviderMessage() {
      HostDeviceFixture(compose).waitForText("This server uses an unsupported provider.")
      compose.onAllNodesWithText("User name").assertCountEquals(0)
   }
}
