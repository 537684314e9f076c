package io.callador.mobile.scanner

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.toSize
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alnero.qqq.frontend.android.mobileapp.ui.passTime
import com.alnero.qqq.frontend.android.mobileapp.ui.createMainThreadComposeRule
import com.symbol.emdk.barcode.ScanDataCollection
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.emdk.EmdkDevice
import stubs.qqq.QqqStubServer

/**
 * The start run (README "Start" lists its steps), not a test: starts the stand-in QQQ server and
 * ScannerActivity in Robolectric on a phone-sized screen (drawn for real, so a viewed screen sends
 * frames), then prints the screen's visible texts after start-up and after each step of
 * -Dstart.steps, separated by "|": the app's own steps (click, type, back) and the parts of those
 * outside it (approve, revoke, view, browser, scan, wait, server). "{server}" in a step stands for
 * the stand-in's URL; steps that use it start at the server picker, others with the stand-in as the
 * chosen server. While the run waits for the screen to settle, the main looper's and Compose's clocks
 * move on with the wall clock, as time passes on a device. Its name keeps it out of the test runs.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScanner {
   private val steps = System.getProperty("start.steps", "").split('|').map { it.trim() }.filter { it.isNotEmpty() }
   private val compose = createMainThreadComposeRule<ScannerActivity>()
   private val server = QqqStubServer()
   private val oauth2 = server.identityProvider != null

   /** Before the activity starts: the stand-in, and the device as a Zebra handheld (with a browser for a browser sign-in). */
   @get:Rule
   val rules: TestRule = RuleChain.outerRule { base, _ ->
      HostDeviceFixture.chooseServer(server, save = steps.none { "{server}" in it })
      HostDeviceFixture.zebraHandheld()
      if (oauth2) installBrowser()
      base
   }.around(compose)

   private val host = HostDeviceFixture(compose)
   private var clock = System.currentTimeMillis()

   @Test
   fun start() {
      val url = HostDeviceFixture.url
      println("QQQ stand-in server: $url")
      show("start-up")
      steps.map { it.replace("{server}", url) }.forEach { step ->
         val (verb, argument) = (step.split(' ', limit = 2) + "").let { it[0] to it[1] }
         when (verb) {
            "click" -> host.clickShown(argument)
            "type" -> argument.split('=', limit = 2).let { (label, value) -> type(label, value) }
            "back" -> compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
            "approve" -> server.devices.approve(thisDevice())
            "revoke" -> server.devices.revoke(thisDevice())
            "view" -> server.devices.openViewer(thisDevice())
            "browser" -> compose.playBrowser()
            "scan" -> scan(argument)
            "wait" -> runFor(argument.toDouble())
            "server" -> printServer()
            else -> error("Unknown step \"$step\": see StartScanner or the README's \"Start\"")
         }
         show(step)
      }
   }

   private fun thisDevice(): String = requireNotNull(host.deviceId()) { "this device has not registered yet: sign in first" }

   private fun type(label: String, value: String) =
      compose.onAllNodes(hasSetTextAction() and hasText(label))[0].performTextReplacement(value)

   /** The trigger over [barcode] once the app's scanner is reading (an EAN-13 for 13 digits, else a Code 128). */
   private fun scan(barcode: String) {
      val until = System.currentTimeMillis() + 10_000
      while (!EmdkDevice.reading() && System.currentTimeMillis() < until) tick()
      val type = if (barcode.length == 13 && barcode.all(Char::isDigit)) ScanDataCollection.LabelType.EAN13 else ScanDataCollection.LabelType.CODE128
      check(EmdkDevice.scan(barcode, type)) { "The scanner is not reading: open a scan step first" }
   }

   /** Passes the wall-clock time since the last tick on the app's clocks. */
   private fun tick() {
      val now = System.currentTimeMillis()
      passTime(compose, now - clock)
      clock = now
      Thread.sleep(100)
   }

   private fun runFor(seconds: Double) {
      val until = System.currentTimeMillis() + (seconds * 1000).toLong()
      while (System.currentTimeMillis() < until) tick()
   }

   /** Waits until the screen stops changing (network answers included), then prints it. */
   private fun show(after: String) {
      var last = emptyList<String>()
      var stable = 0
      val deadline = System.currentTimeMillis() + 30_000
      while (stable < 5 && System.currentTimeMillis() < deadline) {
         tick()
         val now = texts()
         // a text ending in "…" (checking, loading) is work still under way
         stable = if (now == last && now.none { it.endsWith("…") }) stable + 1 else 0
         last = now
      }
      println("===== screen after $after =====")
      last.forEach(::println)
   }

   /** What the stand-in holds for this device: its status, its remote sessions and the saved scans. */
   private fun printServer() {
      val id = host.deviceId()
      println("===== server =====")
      println("device ${id ?: "(not registered)"}: ${server.devices.devices().firstOrNull { it.id == id }?.status ?: "-"}")
      for (session in id?.let(server.devices::sessionsOf).orEmpty()) {
         println("session ${session.id}: last heartbeat screen ${session.lastScreen}")
         println("  frames: ${session.frames.size} ${session.frames.map { it.captureMode }.distinct()}; ended: ${session.endedReason ?: "no"}")
      }
      server.devices.scans().forEach { println("scan $it") }
   }

   private fun texts(): List<String> =
      compose.onAllNodes(isRoot()).fetchSemanticsNodes(atLeastOneRootRequired = false).flatMap { root ->
         lines(root, Rect(Offset.Zero, root.size.toSize()))
      }

   /**
    * The texts (an icon: its description, or an icon button's tag, in parentheses) of [node] and its
    * children that lie on the screen (a closed drawer does not).
    */
   private fun lines(node: SemanticsNode, screen: Rect): List<String> {
      if (!node.boundsInRoot.overlaps(screen)) return emptyList()
      val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
      val field = node.config.getOrNull(SemanticsProperties.EditableText)?.text
      val icon = node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
         ?: node.config.getOrNull(SemanticsProperties.TestTag)?.takeIf { SemanticsActions.OnClick in node.config }
      val own = when {
         field != null -> listOf("[${text.orEmpty()}: $field]")
         !text.isNullOrBlank() -> listOf(text)
         !icon.isNullOrBlank() -> listOf("($icon)")
         else -> emptyList()
      }
      return own + node.children.flatMap { lines(it, screen) }
   }
}
