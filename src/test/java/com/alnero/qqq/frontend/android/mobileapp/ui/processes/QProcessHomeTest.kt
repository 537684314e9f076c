/*
 * Runs two processes through their screens on fresh servers. adjustInventory is tested for field
 * validation, a server-side step failure, a review note and its summary. recountWarehouse has a
 * slowed backend step whose progress shows while it runs. The adjustInventory helper fills in the
 * first step and sends it; the test then corrects the same field and sends again. StandInApp signs
 * in and waits on the running app between steps.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.processes

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alnero.qqq.frontend.android.core.model.metadata.QAppNodeType
import com.alnero.qqq.frontend.android.mobileapp.ui.records.StandInApp
import java.io.File
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.qqq.QqqStubServer
import stubs.qqq.Route

/** The process screen, with its forms and widget blocks, on a fresh QQQ stand-in server (processes change its rows). */
@RunWith(AndroidJUnit4::class)
class QProcessHomeTest
{
   @get:Rule
   val rule = createComposeRule()

   // Matches the editable field by its label together with the set-text action, not by the label
   // text alone.
   private fun field(label: String) = rule.onNode(hasText(label) and hasSetTextAction())

   /** adjustInventory's first step filled in with this adjustment and submitted. */
   private fun adjustInventory(app: StandInApp, adjustment: String)
   {
      app.open(QAppNodeType.PROCESS, "adjustInventory")
      app.awaitText("What to adjust")
      rule.onNodeWithText("Enter the item and the change in its quantity.").assertExists()
      field("Item id *").performTextInput("1")
      field("Adjustment *").performTextInput(adjustment)
      // The value picker is scrolled into view first, and its options are awaited before one is
      // clicked.
      rule.onNodeWithText("Choose a value").performScrollTo().performClick()
      app.awaitText("Damaged")
      rule.onNodeWithText("Damaged").performClick()
      rule.onNodeWithText("Next").performClick()
   }

   @Test
   fun editFormRejectsAnInvalidValueAndAFailingStepThenRunsToTheSummaryWithTheReviewNote()
   {
      val server = QqqStubServer()
      var sentNote: JsonElement? = null
      // notes what the review step carries (its INPUT_FIELD block's note), then answers as the stand-in does
      server.routes.add(0, Route("POST", "processes/adjustInventory/{processUUID}/step/review") {
         sentNote = it.body["values"]?.jsonObject?.get("note")
         server.backend.processStep("adjustInventory", it.params.getValue("processUUID"), "review", it.body)
      })
      val app = StandInApp(rule, server.start())
      adjustInventory(app, "5000")
      // 5000 is turned away and the form stays on its first step.
      rule.onNodeWithText("Adjustment exceeds the allowed maximum.").assertExists()
      rule.onNodeWithText("What to adjust").assertExists()

      // a valid value whose step fails on the server: item 1 has 540 on hand
      field("Adjustment *").performScrollTo().performTextReplacement("-600")
      rule.onNodeWithText("Next").performClick()
      app.awaitText("Bolt M6 x 30 has only 540 on hand; it cannot go below zero.")
      rule.onNodeWithText("What to adjust").assertExists()

      // -40 leaves 540 - 40 = 500, which the review shows.
      field("Adjustment *").performScrollTo().performTextReplacement("-40")
      rule.onNodeWithText("Next").performClick()
      app.awaitText("Review")
      rule.onNodeWithText("Item: Bolt M6 x 30").assertExists()
      rule.onNodeWithText("On hand after: 500").assertExists()
      field("Note").performScrollTo().performTextInput("Shelf 3 recounted")
      rule.onNodeWithText("Submit").performClick()
      app.awaitText("Done")
      // The note typed on the review step reached the server as the note in its values.
      assertEquals(JsonPrimitive("Shelf 3 recounted"), sentNote)
      rule.onNodeWithText("OK: 1 Bolt M6 x 30 now has 500 on hand.").assertExists()
      // no more steps: the only button left closes the process
      rule.onNodeWithText("Close").assertExists()
      rule.onNodeWithText("Next").assertDoesNotExist()
   }

   @Test
   fun backgroundStepShowsItsProgress()
   {
      // counting the 6 items of warehouse 1 takes longer than a step waits for its answer
      val data = QqqStubServer.loadData(File("stubs/qqq-server/data.json"))
      val processes = data.getValue("processes").jsonObject
      val recount = processes.getValue("recountWarehouse").jsonObject
      val backendSteps = recount.getValue("backendSteps").jsonObject
      val pick = backendSteps.getValue("pick").jsonArray
      // Only the pick step's first entry gets millisPerRecord 700; the rest of the list is kept as
      // loaded.
      val slowPick = JsonArray(listOf(JsonObject(pick[0].jsonObject + ("millisPerRecord" to JsonPrimitive(700)))) + pick.drop(1))
      // Map plus replaces the key, so each level is rebuilt around its changed child and the rest
      // of data stays as loaded.
      val slowRecount = JsonObject(recount + ("backendSteps" to JsonObject(backendSteps + ("pick" to slowPick))))
      val slow = JsonObject(data + ("processes" to JsonObject(processes + ("recountWarehouse" to slowRecount))))
      val app = StandInApp(rule, QqqStubServer(slow, port = 0).start())

      app.open(QAppNodeType.PROCESS, "recountWarehouse")
      app.awaitText("Choose the warehouse")
      rule.onNodeWithText("Choose a value").performClick()
      app.awaitText("North Depot")
      rule.onNodeWithText("North Depot").performClick()
      field("Counted by *").performScrollTo().performTextInput("Jane")
      rule.onNodeWithText("Submit").performClick()

      // At 700 ms a record the 6 records take about 4.2 s, within awaitRunning's default 20 s. The
      // progress and Cancel therefore show before the finish is awaited.
      app.awaitText("Counting items")
      rule.onNodeWithText("of 6", substring = true).assertExists()
      rule.onNodeWithText("Cancel").assertExists()

      app.awaitText("Recount finished")
      rule.onNodeWithText("Jane counted 6 items.").assertExists()
      rule.onNodeWithText("6 records processed").assertExists()
   }
}
