/*
 * Checks UiApiCompatibility's verification against the stub server: a repeated verify is answered
 * from cache, and a server that lists no client channels is refused.
 */
package com.alnero.qqq.frontend.android.core.controllers

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import stubs.qqq.QqqStubServer
import java.io.File

class UiApiCompatibilityTest {
    @Test
    fun verifyIsCachedOnACompatibleServer() {
        val outcomes = mutableListOf<RequestOutcome>()
        val compatibility = UiApiCompatibility(QqqStubServer.shared(), true) { outcomes += it }
        assertEquals("1.5.0", compatibility.verify().extensions.single().version)
        // The second verify sends no request, so outcomes still holds only the first 200.
        compatibility.verify()
        assertEquals(listOf(200), outcomes.map { it.httpStatus })
        assertEquals(setOf("item", "warehouse"), compatibility.tablesForCurrentServer()!!.keys)
    }

    @Test
    fun verifyRefusesAServerWithoutTheAndroidClient() {
        val data = QqqStubServer.loadData(File("stubs/qqq-server/data.json"))
        // The same stub data, but with clientChannels replaced by an empty array.
        val compatibilityAnswer = JsonObject(data.getValue("compatibility").jsonObject + ("clientChannels" to JsonArray(emptyList())))
        val server = QqqStubServer(JsonObject(data + ("compatibility" to compatibilityAnswer)))
        try {
            // This server is started for this test alone and stopped in finally, even when the
            // assertion fails.
            val compatibility = UiApiCompatibility(server.start(), false) {}
            assertThrows(UiApiCompatibilityException::class.java) { compatibility.verify() }
        } finally {
            server.stop()
        }
    }
}
