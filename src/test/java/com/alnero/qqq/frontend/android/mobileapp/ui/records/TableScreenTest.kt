/*
 * Drives the records table screen for the "item" table through StandInApp under a Compose rule and
 * checks the range label that the screen shows after each load, such as "1–10 of 10". Each test
 * opens the table, waits for the first label, and then acts through the search field, the filter
 * dialog or the page buttons. It waits for the label to change before it checks rows. The paging
 * test starts its own QqqStubServer with extra rows, because the default data shows only ten
 * items, which is less than one page.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.records

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alnero.qqq.frontend.android.core.model.metadata.QAppNodeType
import java.io.File
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.qqq.QqqStubServer

/** The table screen on the QQQ stand-in server, opened through the navigator. */
@RunWith(AndroidJUnit4::class)
class TableScreenTest
{
   @get:Rule
   val rule = createComposeRule()

   @Test
   fun searchNarrowsTheRows()
   {
      val app = StandInApp(rule)
      app.open(QAppNodeType.TABLE, "item")
      // The label is the sign that the first load has finished, so typing or clicking only starts
      // once rows are on screen.
      app.awaitText("1–10 of 10")
      rule.onNodeWithTag("records.search").performTextInput("nut")
      // Of the ten rows only "Nut M6" matches "nut", so the label drops to "1–1 of 1" once the
      // searched reload arrives.
      app.awaitText("1–1 of 1")
      rule.onNodeWithText("Nut M6").assertExists()
      rule.onNodeWithText("Bolt M6 x 30").assertDoesNotExist()
   }

   @Test
   fun filterDialogFiltersByAField()
   {
      val app = StandInApp(rule)
      app.open(QAppNodeType.TABLE, "item")
      app.awaitText("1–10 of 10")
      rule.onNodeWithText("Filter").performClick()
      // SKU is the table's first text field
      rule.onNodeWithText("SKU").performClick()
      // Choosing "Name" moves the filter off the default SKU field, so the value below is matched
      // against names.
      rule.onNodeWithText("Name").performClick()
      rule.onNodeWithTag("records.filter.value").performTextInput("Hinge 75 mm")
      rule.onNodeWithText("Use Filter").performClick()
      app.awaitText("1–1 of 1")
      rule.onNodeWithText("Filter applied").assertExists()
      // Row tags carry the record id, so the one row matching "Hinge 75 mm" is expected to be id
      // 7.
      rule.onNodeWithTag("records.row:7").assertExists()
   }

   @Test
   fun nextAndPreviousPage()
   {
      // 30 items: more than one page of 25
      val data = QqqStubServer.loadData(File("stubs/qqq-server/data.json"))
      val rows = data.getValue("rows").jsonObject
      val items = rows.getValue("item").jsonArray
      // Each extra row copies the first item and overrides id, sku and name. That gives ids 11 to
      // 30, so with the ten existing items there are 30 rows.
      val more = (11..30).map { id -> JsonObject(items[0].jsonObject + mapOf("id" to JsonPrimitive(id), "sku" to JsonPrimitive("EXTRA-$id"), "name" to JsonPrimitive("Extra item $id"))) }
      // Only rows.item is replaced in the loaded data. port = 0 asks for any free port, and
      // start() returns the server URL that StandInApp is given.
      val server = QqqStubServer(JsonObject(data + ("rows" to JsonObject(rows + ("item" to JsonArray(items + more))))), port = 0).start()

      val app = StandInApp(rule, server)
      app.open(QAppNodeType.TABLE, "item")
      // 30 rows at 25 per page: the first page covers 1 to 25.
      app.awaitText("1–25 of 30")
      rule.onNodeWithText("Next").performClick()
      // The second page holds the remaining five rows, ids 26 to 30, which is why "Extra item 26"
      // is on it.
      app.awaitText("26–30 of 30")
      rule.onNodeWithText("Extra item 26").assertExists()
      rule.onNodeWithText("Previous").performClick()
      app.awaitText("1–25 of 30")
   }
}
