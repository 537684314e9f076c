package com.alnero.qqq.frontend.android.mobileapp.ui.records

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alnero.qqq.frontend.android.core.model.metadata.QAppNodeType
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A record opened from its table, its related-records tab and sections, on the QQQ stand-in server. */
@RunWith(AndroidJUnit4::class)
class RelatedRecordsTest
{
   @get:Rule
   val rule = createComposeRule()

   @Test
   fun relatedTabListsTheChildRowsAndOpensOne()
   {
      val app = StandInApp(rule)
      app.open(QAppNodeType.TABLE, "warehouse")
      app.awaitText("1–3 of 3")
      rule.onNodeWithTag("records.row:2").performClick()
      app.awaitTag("record.details")
      rule.onNodeWithText("items").performClick()
      // warehouse 2 holds items 5, 6 and 7
      app.awaitTag("record.related.row:item:5")
      rule.onNodeWithTag("record.related.row:item:6").assertExists()
      rule.onNodeWithTag("record.related.row:item:1").assertDoesNotExist()
      rule.onNodeWithTag("record.related.row:item:5").performClick()
      // the item's record screen: its own three sections
      app.awaitText("Sections (3)")
      rule.onNodeWithText("Bolt M10 x 60").assertExists()
      rule.onNodeWithTag("record.section:Stock").performClick()
      rule.onNodeWithText("On hand").assertExists()

      // back to the parent asks first, then returns to the warehouse
      rule.onNodeWithText("← Back to parent").performClick()
      assertEquals("Back to parent?", app.viewModel.qNavigator.leaveRequest?.title)
      rule.runOnUiThread { app.viewModel.qNavigator.confirmLeave() }
      // the warehouse, opened from its table, has no parent of its own
      app.await {
         rule.onAllNodesWithText("← Back to parent").fetchSemanticsNodes().isEmpty()
            && rule.onAllNodesWithText("Harbour Store").fetchSemanticsNodes().isNotEmpty()
      }
   }
}
