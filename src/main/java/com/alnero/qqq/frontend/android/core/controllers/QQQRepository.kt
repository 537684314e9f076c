/*
 * Declares the data and session operations the frontend uses against a QQQ server, all of them
 * suspend functions except getURI, setSessionUUID and setEnvironment. Members without a body must
 * be implemented. Most others default to throwing UnsupportedOperationException with a message
 * naming the unavailable feature. discardNativeSession and logout default to doing nothing, and
 * supportsNativeSessionLogout defaults to false.
 */
package com.alnero.qqq.frontend.android.core.controllers

import com.alnero.qqq.frontend.android.core.model.Environment
import com.alnero.qqq.frontend.android.core.model.QPossibleValue
import com.alnero.qqq.frontend.android.core.model.RecordData
import com.alnero.qqq.frontend.android.core.model.RecordSearch
import com.alnero.qqq.frontend.android.core.model.metadata.QInstance
import com.alnero.qqq.frontend.android.core.model.metadata.QProcessMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.QTableMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.BaseAuthenticationMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.ManageSessionRequest
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.ManageSessionResponse
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.NativeLogoutData
import com.alnero.qqq.frontend.android.core.model.processes.ProcessStepResult
import java.io.IOException
import java.net.URISyntaxException
import kotlinx.serialization.json.JsonElement
import org.json.JSONException

interface QQQRepository {
    @Throws(URISyntaxException::class)
    fun getURI(path: String): String
    suspend fun getAuthenticationMetaData(): BaseAuthenticationMetaData
    /**
     * These defaults throw UnsupportedOperationException, a RuntimeException, so a catch of
     * IOException does not see them.
     */
    suspend fun loginWithPassword(username: String, password: String): ManageSessionResponse? {
        throw UnsupportedOperationException("Password authentication is unavailable")
    }

    suspend fun manageSession(body: ManageSessionRequest): ManageSessionResponse
    suspend fun exchangeNativeSession(body: ManageSessionRequest): ManageSessionResponse? {
        throw UnsupportedOperationException("Native browser sign-in is unavailable")
    }
    suspend fun discardNativeSession(server: String, session: String) {}
    suspend fun verifyNativeSessionLogin() {
        throw UnsupportedOperationException("Native browser sign-in is unavailable")
    }
    suspend fun supportsNativeSessionLogout(): Boolean = false
    /**
     * The default ignores the redirect URI, ends the session through logout() and returns null.
     */
    suspend fun logoutWithProvider(postLogoutRedirectUri: String?): NativeLogoutData? {
        logout()
        return null
    }
    @Throws(IOException::class)
    suspend fun getMetaData(frontendName: String, frontendVersion: String, applicationName: String, applicationVersion: String): QInstance
    suspend fun getTableMetaData(tableName: String): QTableMetaData? {
        throw UnsupportedOperationException("Table browsing is unavailable")
    }
    suspend fun countRecords(tableName: String, search: RecordSearch): Long? {
        throw UnsupportedOperationException("Record counts are unavailable")
    }
    /**
     * Overrides inherit this limit of 25 because Kotlin forbids an override from redeclaring
     * defaults; queryRecords also uses 25, and queryRelatedRecords uses 10.
     */
    suspend fun searchRecords(tableName: String, primaryKey: String, search: RecordSearch, offset: Int, limit: Int = 25): List<RecordData>? {
        throw UnsupportedOperationException("Record search is unavailable")
    }
    suspend fun getRecord(tableName: String, recordId: String): RecordData? {
        throw UnsupportedOperationException("Record viewing is unavailable")
    }
    @Throws(JSONException::class)
    suspend fun queryRecords(tableName: String, primaryKey: String, offset: Int, limit: Int = 25): List<RecordData>? {
        throw UnsupportedOperationException("Table browsing is unavailable")
    }
    @Throws(JSONException::class)
    suspend fun queryRelatedRecords(tableName: String, primaryKey: String, matches: Map<String, JsonElement>, offset: Int, limit: Int = 10): List<RecordData>? {
        throw UnsupportedOperationException("Related records are unavailable")
    }
    suspend fun getProcessMetaData(processName: String): QProcessMetaData?
    suspend fun processInit(
        processName: String,
        values: Map<String, Any>,
        recordsParam: String? = null,
        recordIds: String? = null,
        filterJSON: String? = null,
        stepTimeoutMillis: Int? = 3000,
    ): ProcessStepResult
    suspend fun processCancel(processName: String, processUUID: String) {
        throw UnsupportedOperationException("Process cancellation is unavailable")
    }
    /**
     * Unlike processInit, whose stepTimeoutMillis defaults to 3000, this timeout has no default
     * and must always be passed, even as null.
     */
    suspend fun processStep(processName: String, processUUID: String, stepName: String, values: Map<String, Any>, stepTimeoutMillis: Int?): ProcessStepResult?
    suspend fun processPossibleValues(
        processName: String,
        fieldName: String,
        values: Map<String, Any>,
        processValues: Map<String, Any> = emptyMap(),
    ): List<QPossibleValue> {
        throw UnsupportedOperationException("Remote possible values are unavailable")
    }
    suspend fun processJobStatus(processName: String, processUUID: String, jobUUID: String): ProcessStepResult
    suspend fun logout() {}
    fun setSessionUUID(sessionUUID: String)
    fun setEnvironment(environment: Environment)
}
