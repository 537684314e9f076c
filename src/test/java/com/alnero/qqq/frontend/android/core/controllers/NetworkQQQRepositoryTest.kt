/*
 * Signs in against the shared stub server, logs out, then reuses the ended session to show that
 * the repository reports the refusal as a UiApiException with status 401.
 */
package com.alnero.qqq.frontend.android.core.controllers

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import stubs.qqq.QqqStubServer

/** NetworkQQQRepository against the QQQ stand-in server (stubs/qqq-server). */
class NetworkQQQRepositoryTest {
    private val outcomes = mutableListOf<RequestOutcome>()
    /**
     * Every request outcome the repository reports is appended here, so the last entry belongs to
     * the last call.
     */
    private val repository = NetworkQQQRepository(server = QqqStubServer.shared(), requestHandler = { outcomes += it })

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
