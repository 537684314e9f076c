package io.callador.mobile.scanner

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import stubs.qqq.QqqStubServer
import stubs.qqq.Route

/** A server that signs in through Auth0: the host refuses it with its message instead of a sign-in it cannot finish. */
@RunWith(AndroidJUnit4::class)
class Auth0SignInTest {
   private val compose = createAndroidComposeRule<ScannerActivity>()

   @get:Rule
   val rules: TestRule = RuleChain.outerRule { base, _ ->
      // a fresh stand-in whose authentication metadata names an Auth0 tenant, as the chosen server
      val server = QqqStubServer()
      server.routes.add(0, Route("GET", "authentication-metadata", public = true) {
         buildJsonObject {
            put("type", "AUTH_0"); put("name", "auth0")
            put("values", buildJsonObject { put("clientId", "stand-in"); put("baseUrl", "https://tenant.auth0.example/"); put("audience", "https://qqq.example/") })
         }
      })
      HostDeviceFixture.chooseServer(server)
      base
   }.around(compose)

   @Test
   fun auth0ServerGetsTheUnsupportedProviderMessage() {
      HostDeviceFixture(compose).waitForText("This server uses an unsupported provider.")
      compose.onAllNodesWithText("User name").assertCountEquals(0)
   }
}
