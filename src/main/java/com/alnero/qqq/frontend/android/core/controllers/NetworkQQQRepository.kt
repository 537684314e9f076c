/*
 * Implements QQQRepository by running each QQQApiService call on Dispatchers.IO against the server
 * that is current when the request is built. One OkHttp client first adds per-server headers and
 * the session cookie, then an Origin header, and reports each request's status and time to a
 * replaceable observer. Native-session features come from a UiApiCompatibility check of the
 * current server, which is built here unless one is passed in. setEnvironment switches the server
 * and drops the session, and calls made before setSessionUUID carry no session cookie.
 */
package com.alnero.qqq.frontend.android.core.controllers

import com.alnero.qqq.frontend.android.core.model.AnyValueSerializer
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
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.NativeLogout
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.NativeLogoutData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.NativeLogoutRequest
import com.alnero.qqq.frontend.android.core.model.processes.ProcessStepResult
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * Whole-call timeout for the metadata load, in seconds; every other call keeps the client's
 * defaults.
 */
internal const val METADATA_LOAD_TIMEOUT_SECONDS = 60L

/** UiApiVersion.features naming the browser (OAuth2 PKCE) native session calls. */
internal const val NATIVE_SESSION_LOGIN_FEATURE = "native-session-login"
/**
 * supportsNativeSessionLogout looks for this name in the current server's feature list, as
 * verifyNativeSessionLogin does for the login feature.
 */
internal const val NATIVE_SESSION_LOGOUT_FEATURE = "native-session-logout"

/**
 * QQQRepository over HTTPS: every call goes through [QQQApiService] to the current server, with
 * headersForServer(server)'s headers and, once set, the session as the cookie "sessionUUID". An HTTP
 * error reaches the request observer with its status and the caller as UiApiException.
 */
class NetworkQQQRepository(
    @Volatile private var server: String,
    requestHandler: (RequestOutcome) -> Unit = {},
    uiApiCompatibility: UiApiCompatibility? = null,
    private val headersForServer: (String) -> Map<String, String> = { emptyMap() },
) : QQQRepository {
    // Targets baseUrl with no observer, no extra headers and a compatibility check owned by this
    // repository.
    constructor(baseUrl: String) : this(server = baseUrl)

    // Read each time a request finishes, including inside the owned compatibility check, so
    // setRequestObserver affects later requests.
    @Volatile private var requestObserver: (RequestOutcome) -> Unit = requestHandler
    // Sent only to the current server; null until setSessionUUID, and null again after logout,
    // logoutWithProvider or a server change.
    @Volatile private var sessionUUID: String? = null
    // True when no checker was passed in; only then does setEnvironment replace it for the new
    // server.
    private val ownsCompatibility = uiApiCompatibility == null
    @Volatile private var compatibility: UiApiCompatibility = uiApiCompatibility ?: ownCompatibility()

    // Fixes the server value at creation and does not require mobile scanners; outcomes go through
    // the field, so a later observer still applies.
    private fun ownCompatibility() = UiApiCompatibility(server, false) { requestObserver(it) }

    // A redirect reply comes back as the response instead of being followed; interceptors run in
    // the order added, so the headers below are set before the other three see the request.
    private val client = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .addInterceptor { chain ->
            val request = chain.request()
            // QQQApiService tags every request with the server it was built for; the current
            // server is only a fallback for an untagged request.
            val target = request.tag(String::class.java) ?: server
            val builder = request.newBuilder()
            // header() replaces any earlier value of the same name.
            headersForServer(target).forEach { (name, value) -> builder.header(name, value) }
            // A discard aimed at another server gets that server's headers but never the current
            // session's cookie.
            sessionUUID?.takeIf { target == server }?.let { builder.header("Cookie", "sessionUUID=$it") }
            chain.proceed(builder.build())
        }
        .addInterceptor(SameOriginInterceptor())
        // Outside the outcome interceptor, so an HTTP error reaches the observer with its status first.
        .addInterceptor(UiApiErrorInterceptor())
        .addInterceptor(RequestOutcomeInterceptor { requestObserver(it) })
        .build()

    // Reads the field on each request, so setEnvironment redirects later calls without rebuilding
    // the service.
    private val api = QQQApiService(client) { server }

    // Inside block, names such as logout() resolve to QQQApiService because its receiver is
    // innermost; exceptions reach the suspending caller.
    private suspend fun <T> io(block: QQQApiService.() -> T): T = withContext(Dispatchers.IO) { api.block() }

    /** Replaces the observer that request outcomes go to. */
    fun setRequestObserver(observer: (RequestOutcome) -> Unit) {
        requestObserver = observer
    }

    override fun getURI(path: String): String = URI(server.trimEnd('/') + "/" + path.trimStart('/')).toString()

    override suspend fun getAuthenticationMetaData(): BaseAuthenticationMetaData = io { authenticationMetaData() }

    override suspend fun loginWithPassword(username: String, password: String): ManageSessionResponse? = io { login(username, password) }

    override suspend fun manageSession(body: ManageSessionRequest): ManageSessionResponse = io { manageSession(body) }

    override suspend fun exchangeNativeSession(body: ManageSessionRequest): ManageSessionResponse? = io { exchangeNativeSession(body) }

    override suspend fun discardNativeSession(server: String, session: String) = io { discardNativeSession(server, session) }

    // verify() blocks and may fetch, so it runs on IO; it throws UiApiCompatibilityException when
    // the server does not offer the Android client.
    private suspend fun features(): List<String> = withContext(Dispatchers.IO) { compatibility.verify().features }

    override suspend fun verifyNativeSessionLogin() {
        if (NATIVE_SESSION_LOGIN_FEATURE !in features()) {
            throw UiApiCompatibilityException("This server does not offer browser sign-in to the Android app. Ask your administrator, or sign in another way.")
        }
    }

    // A failure in verify() propagates instead of reading as false.
    override suspend fun supportsNativeSessionLogout(): Boolean = NATIVE_SESSION_LOGOUT_FEATURE in features()

    override suspend fun logoutWithProvider(postLogoutRedirectUri: String?): NativeLogoutData? {
        // Without a redirect URI or the server feature, the interface default runs this class's
        // logout() and returns null.
        if (postLogoutRedirectUri == null || !supportsNativeSessionLogout()) return super.logoutWithProvider(postLogoutRedirectUri)
        try {
            return io { nativeLogout(NativeLogoutRequest(NativeLogout(postLogoutRedirectUri))) }.nativeLogoutData
        } finally {
            // Cleared on success and on failure alike.
            sessionUUID = null
        }
    }

    // The four names go as query parameters.
    override suspend fun getMetaData(frontendName: String, frontendVersion: String, applicationName: String, applicationVersion: String): QInstance =
        io {
            metaData(
                mapOf("frontendName" to frontendName, "frontendVersion" to frontendVersion,
                    "applicationName" to applicationName, "applicationVersion" to applicationVersion),
                METADATA_LOAD_TIMEOUT_SECONDS,
            )
        }

    override suspend fun getTableMetaData(tableName: String): QTableMetaData? = io { tableMetaData(tableName) }

    private fun filter(search: RecordSearch): JsonElement = json(search.filter())
    // Bridges org.json to kotlinx.serialization by printing the object and parsing the text back.
    private fun json(value: JSONObject): JsonElement = Json.parseToJsonElement(value.toString())

    // filter is left out when null: queryBody(null, "id", 0, 25) gives
    // {"primaryKey":"id","offset":0,"limit":25}.
    private fun queryBody(filter: JsonElement?, primaryKey: String, offset: Int, limit: Int) = buildJsonObject {
        filter?.let { put("filter", it) }
        put("primaryKey", primaryKey)
        put("offset", offset)
        put("limit", limit)
    }

    // The count body holds only the filter, with no paging keys.
    override suspend fun countRecords(tableName: String, search: RecordSearch): Long? =
        io { count(tableName, buildJsonObject { put("filter", filter(search)) }).count }

    override suspend fun searchRecords(tableName: String, primaryKey: String, search: RecordSearch, offset: Int, limit: Int): List<RecordData>? =
        io { query(tableName, queryBody(filter(search), primaryKey, offset, limit)).records }

    override suspend fun getRecord(tableName: String, recordId: String): RecordData? = io { record(tableName, recordId).record }

    override suspend fun queryRecords(tableName: String, primaryKey: String, offset: Int, limit: Int): List<RecordData>? =
        io { query(tableName, queryBody(null, primaryKey, offset, limit)).records }

    // The matches are wrapped in a RecordSearch, so related records use the same filter form as a
    // search.
    override suspend fun queryRelatedRecords(tableName: String, primaryKey: String, matches: Map<String, JsonElement>, offset: Int, limit: Int): List<RecordData>? =
        io { query(tableName, queryBody(filter(RecordSearch(matches = matches)), primaryKey, offset, limit)).records }

    override suspend fun getProcessMetaData(processName: String): QProcessMetaData? = io { processMetaData(processName) }

    private fun jsonOf(values: Map<String, Any>): JsonElement = AnyValueSerializer.toJson(values)

    override suspend fun processInit(
        processName: String,
        values: Map<String, Any>,
        recordsParam: String?,
        recordIds: String?,
        filterJSON: String?,
        stepTimeoutMillis: Int?,
    ): ProcessStepResult = io {
        // values is always sent and the other keys only when non-null; through this class
        // stepTimeoutMillis still defaults to 3000 from the interface, so pass null to leave it
        // out.
        processInit(processName, buildJsonObject {
            put("values", jsonOf(values))
            recordsParam?.let { put("recordsParam", it) }
            recordIds?.let { put("recordIds", it) }
            filterJSON?.let { put("filterJSON", it) }
            stepTimeoutMillis?.let { put("stepTimeoutMillis", it) }
        })
    }

    override suspend fun processCancel(processName: String, processUUID: String) = io { processCancel(processName, processUUID) }

    override suspend fun processStep(processName: String, processUUID: String, stepName: String, values: Map<String, Any>, stepTimeoutMillis: Int?): ProcessStepResult? =
        io {
            processStep(processName, processUUID, stepName, buildJsonObject {
                put("values", jsonOf(values))
                stepTimeoutMillis?.let { put("stepTimeoutMillis", it) }
            })
        }

    override suspend fun processPossibleValues(processName: String, fieldName: String, values: Map<String, Any>, processValues: Map<String, Any>): List<QPossibleValue> =
        io { possibleValues(processName, fieldName, buildJsonObject { put("values", jsonOf(values)); put("processValues", jsonOf(processValues)) }) }

    override suspend fun processJobStatus(processName: String, processUUID: String, jobUUID: String): ProcessStepResult =
        io { processJobStatus(processName, processUUID, jobUUID) }

    /** Ends the session on the server; the session is dropped here even when that call fails. */
    override suspend fun logout() {
        try {
            io { logout() }
        } finally {
            sessionUUID = null
        }
    }

    override fun setSessionUUID(sessionUUID: String) {
        // Takes effect on the next request, since the interceptor reads the field each time.
        this.sessionUUID = sessionUUID
    }

    /** Later calls go to the environment's server; a compatibility check this repository made itself follows it. */
    override fun setEnvironment(environment: Environment) {
        if (environment.baseUrl == server) return
        server = environment.baseUrl
        sessionUUID = null
        // A fresh owned checker keeps no answers, so the next features() call asks the new server.
        if (ownsCompatibility) compatibility = ownCompatibility()
    }
}
