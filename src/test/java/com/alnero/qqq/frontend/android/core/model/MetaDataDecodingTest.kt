/*
 * Decodes instance, table and authentication metadata from literal JSON. It checks that unknown
 * node, component and authentication types map to fallback values instead of failing the decode.
 */
package com.alnero.qqq.frontend.android.core.model

import com.alnero.qqq.frontend.android.core.model.metadata.QAppNodeType
import com.alnero.qqq.frontend.android.core.model.metadata.QComponentType
import com.alnero.qqq.frontend.android.core.model.metadata.QFieldType
import com.alnero.qqq.frontend.android.core.model.metadata.QInstance
import com.alnero.qqq.frontend.android.core.model.metadata.QTableMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.BaseAuthenticationMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.FullyAnonymousAuthenticationMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.UnsupportedAuthenticationMetaData
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MetaDataDecodingTest {
    /**
     * Unknown keys are skipped, so the test JSON does not need every field the server may send.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun decodesAnInstanceWithAppsTablesAndProcesses() {
        val instance = json.decodeFromString<QInstance>("""
            {"name":"warehouse","environmentValues":{"region":"north","shift":2},
             "appTree":[{"name":"inventory","label":"Inventory","type":"APP","children":[
                {"name":"item","label":"Items","type":"TABLE"},{"name":"odd","label":"Odd","type":"WIDGET"}]}],
             "apps":{"inventory":{"name":"inventory","label":"Inventory","sections":[
                {"name":"s","label":"Stock","tables":["item"],"processes":["receive"]},{"label":"Empty"}]}},
             "processes":{"receive":{"name":"receive","label":"Receive","frontendSteps":[
                {"name":"scan","label":"Scan","format":"scanner","components":[{"type":"EDIT_FORM"},{"type":"SOMETHING_NEW"}],
                 "formFields":[{"name":"qty","label":"Quantity","type":"INTEGER","isRequired":true,
                   "inlinePossibleValueSource":[{"id":1,"label":"One"},{"id":"two","label":"Two"}]}]}]}}}
        """)
        assertEquals("Inventory", instance.getAppByName("inventory")?.label)
        // The WIDGET node type is not known, so it decodes as UNKNOWN instead of failing the whole
        // tree.
        assertEquals(listOf(QAppNodeType.TABLE, QAppNodeType.UNKNOWN), instance.appTree[0].children!!.map { it.type })
        // The named section with a table and a process has content; the label-only Empty section
        // has none.
        assertEquals(listOf(true, false), instance.apps!!["inventory"]!!.sections!!.map { it.hasContent() })
        // The JSON number 2 comes back as the Long 2L, not as an Int.
        assertEquals(mapOf("region" to "north", "shift" to 2L), instance.environmentValues)
        val step = instance.processes!!["receive"]!!.frontendSteps.single()
        // SOMETHING_NEW becomes UNKNOWN in the same way as the unknown node type.
        assertEquals(listOf(QComponentType.EDIT_FORM, QComponentType.UNKNOWN), step.components!!.map { it.type })
        val field = step.formFields!!.single()
        assertEquals(QFieldType.INTEGER, field.type)
        // Possible-value ids keep their JSON kind: the number 1 becomes 1L and the string stays a
        // String.
        assertEquals(listOf<java.io.Serializable>(1L, "two"), field.inlinePossibleValueSource!!.map { it.id })

        // A table with a heavy field, a null defaultValue and an association join must decode
        // without error.
        val table = json.decodeFromString<QTableMetaData>("""
            {"name":"item","label":"Items","primaryKeyField":"id",
             "fields":{"id":{"name":"id","label":"Id","type":"INTEGER"},"note":{"name":"note","label":"Note","type":"TEXT","isHeavy":true},
                       "when":{"name":"when","label":"When","type":"DATE_TIME","defaultValue":null}},
             "sections":[{"name":"main","label":"Main","fieldNames":["id","when"]}],
             "associations":[{"name":"lines","associatedTableName":"line","join":{"leftTable":"item","rightTable":"line","joinOns":[{"leftField":"id","rightField":"itemId"}]}}]}
        """)
        // DATE_TIME is kept even though the same field carries a null defaultValue.
        assertEquals(QFieldType.DATE_TIME, table.fields["when"]!!.type)
        assertEquals("line", table.associations!!.single().associatedTableName)
    }

    @Test
    fun choosesAnonymousOrUnsupportedAuthenticationByItsTypeKey() {
        fun decode(text: String) = json.decodeFromString<BaseAuthenticationMetaData>(text)
        // TABLE_BASED, OAUTH2 and AUTH_0 are chosen in the sign-in tests
        assertTrue(decode("""{"type":"FULLY_ANONYMOUS","name":"open"}""") is FullyAnonymousAuthenticationMetaData)
        // SAML has no dedicated type, so it decodes to UnsupportedAuthenticationMetaData holding
        // the type and name as given.
        val unknown = decode("""{"type":"SAML","name":"corp"}""")
        assertEquals(UnsupportedAuthenticationMetaData("SAML", "corp"), unknown)
    }
}
