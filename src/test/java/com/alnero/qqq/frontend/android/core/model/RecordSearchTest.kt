/*
 * Checks the filter JSON that RecordSearch builds and the inputs it rejects. It then checks which
 * fields a table puts in record groups, search and summaries, and how record values are formatted.
 */
package com.alnero.qqq.frontend.android.core.model

import com.alnero.qqq.frontend.android.core.model.metadata.QFieldMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.QFieldType
import com.alnero.qqq.frontend.android.core.model.metadata.QRecordSection
import com.alnero.qqq.frontend.android.core.model.metadata.QTableMetaData
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

class RecordSearchTest {
    @Test
    fun filterAndsMatchesWithAnOrOfSearchFields() {
        val filter = RecordSearch("bolt", listOf("name", "code"), mapOf("itemId" to JsonPrimitive(5))).filter()
        // Matches become EQUALS criteria joined by AND at the top level; the search text becomes
        // an OR subfilter with one CONTAINS criterion per search field, in the given order.
        assertEquals("""{"booleanOperator":"AND","criteria":[{"fieldName":"itemId","operator":"EQUALS","values":[5]}],""" +
            """"subFilters":[{"booleanOperator":"OR","criteria":[{"fieldName":"name","operator":"CONTAINS","values":["bolt"]},""" +
            """{"fieldName":"code","operator":"CONTAINS","values":["bolt"]}]}]}""", filter.toString())
        // Blank search text adds no subfilter, even when there are no search fields.
        assertFalse(RecordSearch(" ", emptyList()).filter().has("subFilters"))
    }

    @Test
    fun filterRejectsBadMatchesAndSearchWithoutFields() {
        // Each of these throws IllegalArgumentException: a blank match field, a JsonNull match
        // value, search text with no fields, and an empty field name.
        assertThrows(IllegalArgumentException::class.java) { RecordSearch(matches = mapOf(" " to JsonPrimitive(1))).filter() }
        assertThrows(IllegalArgumentException::class.java) { RecordSearch(matches = mapOf("id" to JsonNull)).filter() }
        assertThrows(IllegalArgumentException::class.java) { RecordSearch("bolt").filter() }
        assertThrows(IllegalArgumentException::class.java) { RecordSearch("bolt", listOf("")).filter() }
    }

    @Test
    fun groupsSearchFieldsAndSummaryLeaveOutHiddenAndHeavyFields() {
        val fields = listOf(
            QFieldMetaData("id", "Id", QFieldType.INTEGER),
            QFieldMetaData("name", "Name"),
            QFieldMetaData("secret", "Secret", isHidden = true),
            QFieldMetaData("blob", "Blob", QFieldType.TEXT, isHeavy = true),
            QFieldMetaData("price", "Price", QFieldType.DECIMAL),
            QFieldMetaData("code", "Code"),
            QFieldMetaData("active", "Active", QFieldType.BOOLEAN),
            QFieldMetaData("internal", "Internal"),
        ).associateBy { it.name }
        val table = QTableMetaData("item", "Items", primaryKeyField = "id", fields = fields, searchFields = listOf("price", "code", "blob"),
            sections = listOf(QRecordSection("main", "Main", listOf("id", "name", "secret", "price")), QRecordSection("x", "X", listOf("internal"), isHidden = true)))
        // Main drops the hidden secret; Other fields gets code and active, while blob (heavy) and
        // internal (only in a hidden section) are left out.
        assertEquals(listOf("Main" to listOf("id", "name", "price"), "Other fields" to listOf("code", "active")),
            table.recordGroups().map { group -> group.label to group.fields.map { it.name } })
        // Of the declared search fields price, code and blob, only code remains.
        assertEquals(listOf("code"), table.recordSearchFields())
        // With no declared search fields, name and code are chosen.
        assertEquals(listOf("name", "code"), table.copy(searchFields = null).recordSearchFields())

        // The default locale is set so that the decimal 1234.5 formats as 1,234.5.
        java.util.Locale.setDefault(java.util.Locale.US)
        val record = RecordData("item", "Bolt", mapOf("id" to JsonPrimitive(7), "name" to JsonPrimitive("Bolt"), "price" to JsonPrimitive("1234.5"),
            "code" to JsonPrimitive("B-7"), "active" to JsonPrimitive(true), "secret" to JsonPrimitive("s")))
        assertEquals("Yes", record.formatted(fields.getValue("active")))
        // blob has no value in the record, so it formats as a dash.
        assertEquals("—", record.formatted(fields.getValue("blob")))
        // The summary joins each label and value with a middle dot; id, name and the hidden secret
        // are not in it.
        assertEquals("Price: 1,234.5 · Code: B-7 · Active: Yes", record.summary(table))
    }
}
