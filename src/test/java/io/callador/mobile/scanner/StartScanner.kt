package io.callador.mobile.scanner

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.toSize
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.qqq.QqqStubServer

/**
 * The start run (README "Start"), not a test: starts the stand-in QQQ server and ScannerActivity
 * in Robolectric, then prints the screen's visible texts after start-up and after each step of
 * -Dstart.steps, separated by "|":
 *   click <text>            clicks the element showing <text>
 *   type <label>=<value>    replaces the text of the field labelled <label>
 * "{server}" in a step stands for the stand-in's URL. Its name keeps it out of the test runs.
 */
@RunWith(AndroidJUnit4::class)
class StartScanner {
   @get:Rule
   val compose = createAndroidComposeRule<ScannerActivity>()

   @Test
   fun start() {
      val steps = System.getProperty("start.steps", "")
      println("QQQ stand-in server: $server")
      show("start-up")
      steps.split('|').map { it.trim().replace("{server}", server) }.filter { it.isNotEmpty() }.forEach { step ->
         when {
            step.startsWith("click ") -> click(step.removePrefix("click "))
            step.startsWith("type ") -> step.removePrefix("type ").split('=', limit = 2).let { (label, value) -> type(label, value) }
            else -> error("Unknown step \"$step\": use \"click <text>\" or \"type <label>=<value>\"")
         }
         show(step)
      }
   }

   companion object {
      private lateinit var server: String

      /** Before the activity starts, so the certificate the run trusts is the one made now. */
      @BeforeClass @JvmStatic
      fun startServer() {
         server = QqqStubServer.shared()
      }
   }

   private fun click(text: String) {
      val clickable = compose.onAllNodes(hasText(text) and hasClickAction())
      if (clickable.fetchSemanticsNodes().isNotEmpty()) clickable[0].performClick()
      else compose.onAllNodes(hasText(text), useUnmergedTree = true)[0].performClick()
   }

   private fun type(label: String, value: String) =
      compose.onAllNodes(hasSetTextAction() and hasText(label))[0].performTextReplacement(value)

   /** Waits until the screen stops changing (network answers included), then prints it. */
   private fun show(after: String) {
      var last = emptyList<String>()
      var stable = 0
      val deadline = System.currentTimeMillis() + 30_000
      while (stable < 8 && System.currentTimeMillis() < deadline) {
         compose.waitForIdle()
         val now = texts()
         // a text ending in "…" (checking, loading) is work still under way
         stable = if (now == last && now.none { it.endsWith("…") }) stable + 1 else 0
         last = now
         Thread.sleep(250)
      }
      println("===== screen after $after =====")
      last.forEach(::println)
   }

   private fun texts(): List<String> =
      compose.onAllNodes(isRoot()).fetchSemanticsNodes(atLeastOneRootRequired = false).flatMap { root ->
         lines(root, Rect(Offset.Zero, root.size.toSize()))
      }

   /** The texts of [node] and its children that lie on the screen (a closed drawer does not). */
   private fun lines(node: SemanticsNode, screen: Rect): List<String> {
      if (!node.boundsInRoot.overlaps(screen)) return emptyList()
      val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
      val field = node.config.getOrNull(SemanticsProperties.EditableText)?.text
      val own = when {
         field != null -> listOf("[${text.orEmpty()}: $field]")
         !text.isNullOrBlank() -> listOf(text)
         else -> emptyList()
      }
      return own + node.children.flatMap { lines(it, screen) }
   }
}
