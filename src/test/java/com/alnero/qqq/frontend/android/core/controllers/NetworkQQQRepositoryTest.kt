package com.alnero.qqq.frontend.android.core.controllers

import com.alnero.qqq.frontend.android.core.model.RecordSearch
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.TableBasedAuthenticationMetaData
import com.alnero.qqq.frontend.android.core.model.processes.QJobComplete
import com.alnero.qqq.frontend.android.core.model.processes.QJobError
import com.alnero.qqq.frontend.android.core.model.processes.QJobRunning
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import stubs.qqq.QqqStubServer

/** NetworkQQQRepository against the QQQ stand-in server (stubs/qqq-server). */
class NetworkQQQRepositoryTest {
    private val outcomes = mutableListOf<RequestOutcome>()
    private val repository = NetworkQQQRepository(server = QqqStubServer.shared(), requestHandler = { outcomes += it })

    private fun signedIn() = runBlocking {
        repository.setSessionUUID(repository.loginWithPassword("jane", "stand-in-pass-1")!!.uuid!!)
        repository
    }

    @Test
    fun signsInAndLoadsMetaData() = runBlocking {
        assertTrue(repository.getAuthenticationMetaData() is TableBasedAuthenticationMetaData)
        val session = repository.loginWithPassword("jane", "stand-in-pass-1")!!
        assertEquals("Jane Carter", session.getUserName())
        repository.setSessionUUID(session.uuid!!)
        val instance = repository.getMetaData("qqq-android", "1", "qqq-mobile-scanners", "1.0.4")
        assertEquals(listOf("Stock", "Places"), instance.getAppByName("inventory")!!.sections!!.map { it.label })
        assertEquals(listOf("input", "review", "result"), instance.processes!!.getValue("adjustInventory").frontendSteps.map { it.name })
    }

    @Test
    fun countsSearchesAndGetsWithFilterAndPaging() = runBlocking {
        val table = signedIn().getTableMetaData("item")!!
        val search = RecordSearch("bolt", table.searchFields!!, mapOf("warehouseId" to JsonPrimitive(1)))
        assertEquals(4L, repository.countRecords("item", search))
        val first = repository.searchRecords("item", "id", search, offset = 0, limit = 3)!!
        val second = repository.searchRecords("item", "id", search, offset = 3, limit = 3)!!
        assertEquals(listOf("1", "2", "8", "10"), (first + second).map { it.id("id") })
        val record = repository.getRecord("item", "8")!!
        assertEquals("Bolt M6 x 50", record.recordLabel)
        assertEquals("North Depot", record.display("warehouseId"))
    }

    @Test
    fun runsProcessesWithFailingStepAndBackgroundJob() = runBlocking {
        signedIn()
        val start = repository.processInit("adjustInventory", emptyMap()) as QJobComplete
        assertEquals("input", start.nextStep)
        val tooMany = mapOf("itemId" to 7, "adjustment" to -5, "reason" to "DAMAGED")
        val failed = repository.processStep("adjustInventory", start.processUUID, "input", tooMany, 3000) as QJobError
        assertEquals("Hinge 75 mm has only 0 on hand; it cannot go below zero.", failed.userFacingError)
        val input = repository.processStep("adjustInventory", start.processUUID, "input", tooMany + ("adjustment" to 4), 3000) as QJobComplete
        assertEquals("review" to 4L, input.nextStep to input.values["newOnHand"])
        val done = repository.processStep("adjustInventory", start.processUUID, "review", input.values.filterValues { it != null }.mapValues { it.value!! }, 3000) as QJobComplete
        assertEquals("result" to "4", done.nextStep to repository.getRecord("item", "7")!!.display("quantity"))

        val recount = repository.processInit("recountWarehouse", emptyMap()) as QJobComplete
        var result = repository.processStep("recountWarehouse", recount.processUUID, "pick", mapOf("warehouseId" to 1, "countedBy" to "Jane"), 100)!!
        val progress = mutableListOf<QJobRunning>()
        while (result is QJobRunning) {
            progress += result
            Thread.sleep(100)
            result = repository.processJobStatus("recountWarehouse", recount.processUUID, result.jobUUID)
        }
        assertTrue(progress.size > 1 && progress.last().total == 6)
        assertEquals(6L, (result as QJobComplete).values["recordCount"])
        assertEquals("Jane", repository.getRecord("item", "10")!!.display("lastCountedBy"))
    }

    @Test
    fun callAfterLogoutFailsWith401() = runBlocking {
        val session = repository.loginWithPassword("jane", "stand-in-pass-1")!!.uuid!!
        repository.setSessionUUID(session)
        repository.logout()
        // The server has ended the session, so sending it again is refused too.
        repository.setSessionUUID(session)
        try {
            repository.queryRecords("warehouse", "id", 0)
            fail("expected a 401")
        } catch (e: UiApiException) {
            assertEquals(401, e.httpStatus)
        }
        assertEquals(401, outcomes.last().httpStatus)
    }
}
