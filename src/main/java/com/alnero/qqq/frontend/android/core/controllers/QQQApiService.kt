/*
 * Maps each QQQ route to one blocking OkHttp call and decodes its JSON answer into a model with
 * qqqJson. Every method goes through request(), which builds the URL from the server that baseUrl
 * supplies at that moment, fills the route's placeholders from its arguments in order and tags the
 * request with that server. get() and post() then pass it to call(), which executes the request
 * and decodes the answer. Only discardNativeSession names a server of its own, and only metaData
 * sets its own timeout.
 */
package com.alnero.qqq.frontend.android.core.controllers

import com.alnero.qqq.frontend.android.core.model.QPossibleValue
import com.alnero.qqq.frontend.android.core.model.RecordCountResponse
import com.alnero.qqq.frontend.android.core.model.RecordGetResponse
import com.alnero.qqq.frontend.android.core.model.RecordQueryResponse
import com.alnero.qqq.frontend.android.core.model.metadata.QInstance
import com.alnero.qqq.frontend.android.core.model.metadata.QProcessMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.QTableMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.BaseAuthenticationMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.ManageSessionRequest
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.ManageSessionResponse
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.NativeLogoutRequest
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.NativeLogoutResponse
import com.alnero.qqq.frontend.android.core.model.processes.ProcessStepResult
import java.util.concurrent.TimeUnit
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

const val BASE_PATH = "/qqq/v1/"

/** Server objects carry keys the models leave out, and may send null where a model has a default. */
internal val qqqJson = Json {
    ignoreUnknownKeys = true
    coerceInputValues = true
    // On encode, null properties are omitted; on decode, an absent nullable property reads as
    // null.
    explicitNulls = false
}

/**
 * The QQQ routes under [BASE_PATH] and one blocking call per route, over [client] to the server
 * [baseUrl] names at call time. A {name} in a route is one path segment, encoded.
 */
class QQQApiService(private val client: OkHttpClient, private val baseUrl: () -> String) {
    /**
     * Routes are relative to BASE_PATH; each word in braces is a placeholder filled by position,
     * not by name.
     */
    companion object {
        const val UI_API_VERSION = "ui-api-version"
        const val AUTHENTICATION_METADATA = "authentication-metadata"
        const val LOGIN = "login"
        const val MANAGE_SESSION = "manage-session"
        const val NATIVE_SESSION = "native-session"
        const val NATIVE_SESSION_DISCARD = "native-session/discard"
        const val NATIVE_LOGOUT = "native-logout"
        const val LOGOUT = "logout"
        const val METADATA = "metadata"
        const val TABLE_METADATA = "metadata/table/{table}"
        const val PROCESS_METADATA = "metadata/process/{process}"
        const val COUNT = "data/{table}/count"
        const val QUERY = "data/{table}/query"
        const val GET_RECORD = "data/{table}/{id}"
        const val PROCESS_INIT = "processes/{process}/init"
        const val PROCESS_STEP = "processes/{process}/{processUUID}/step/{step}"
        const val PROCESS_JOB_STATUS = "processes/{process}/{processUUID}/status/{jobUUID}"
        const val PROCESS_CANCEL = "processes/{process}/{processUUID}/cancel"
        const val PROCESS_POSSIBLE_VALUES = "processes/{process}/possible-values/{field}"
    }

    private val jsonType = "application/json".toMediaType()

    private fun request(route: String, params: List<String>, server: String = baseUrl()): Request.Builder {
        val url = (server.trimEnd('/') + BASE_PATH).toHttpUrl().newBuilder()
        // Values are used strictly in order: too few throw NoSuchElementException, and extra ones
        // are ignored.
        val values = params.iterator()
        route.split('/').forEach { url.addPathSegment(if (it.startsWith("{")) values.next() else it) }
        // The tag names the server the call is for, so per-server headers and the session go only there.
        return Request.Builder().url(url.build()).tag(String::class.java, server)
    }

    /**
     * When a timeout is given, it bounds the whole call, including reading the body, and the
     * response is closed after decoding; a missing or blank body is decoded as {}.
     */
    private fun <T> call(request: Request, strategy: DeserializationStrategy<T>, timeoutSeconds: Long? = null): T =
        client.newCall(request).apply { timeoutSeconds?.let { timeout().timeout(it, TimeUnit.SECONDS) } }.execute().use { response ->
            qqqJson.decodeFromString(strategy, response.body?.string().orEmpty().ifBlank { "{}" })
        }

    private fun <T> get(route: String, strategy: DeserializationStrategy<T>, vararg params: String): T =
        call(request(route, params.toList()).get().build(), strategy)

    /**
     * server defaults to the supplier's value, and only discardNativeSession passes another; the
     * body is sent as JSON text typed application/json.
     */
    private fun <T> post(route: String, body: JsonElement, strategy: DeserializationStrategy<T>, vararg params: String, server: String = baseUrl()): T =
        call(request(route, params.toList(), server).post(body.toString().toRequestBody(jsonType)).build(), strategy)

    /**
     * Encodes with qqqJson, so null request properties are left out of the body.
     */
    private fun encode(body: ManageSessionRequest) = qqqJson.encodeToJsonElement(ManageSessionRequest.serializer(), body)

    /**
     * Returned raw; UiApiCompatibility decodes it and keeps it per server.
     */
    fun uiApiVersion(): JsonObject = get(UI_API_VERSION, JsonObject.serializer())
    fun authenticationMetaData(): BaseAuthenticationMetaData = get(AUTHENTICATION_METADATA, BaseAuthenticationMetaData.serializer())

    fun login(username: String, password: String): ManageSessionResponse =
        post(LOGIN, buildJsonObject { put("username", username); put("password", password) }, ManageSessionResponse.serializer())

    fun manageSession(body: ManageSessionRequest): ManageSessionResponse = post(MANAGE_SESSION, encode(body), ManageSessionResponse.serializer())
    fun exchangeNativeSession(body: ManageSessionRequest): ManageSessionResponse = post(NATIVE_SESSION, encode(body), ManageSessionResponse.serializer())

    /**
     * The request is tagged with the server passed in, not the current one; the answer is read as
     * a JsonObject and dropped.
     */
    fun discardNativeSession(server: String, session: String) {
        post(NATIVE_SESSION_DISCARD, encode(ManageSessionRequest(uuid = session)), JsonObject.serializer(), server = server)
    }

    fun nativeLogout(body: NativeLogoutRequest): NativeLogoutResponse =
        post(NATIVE_LOGOUT, qqqJson.encodeToJsonElement(NativeLogoutRequest.serializer(), body), NativeLogoutResponse.serializer())

    /**
     * Sends an empty JSON object, and the answer is parsed and discarded.
     */
    fun logout() {
        post(LOGOUT, JsonObject(emptyMap()), JsonObject.serializer())
    }

    /**
     * Builds the usual request only to copy its URL, appends each entry as an encoded query
     * parameter in map order, then swaps that URL back in, keeping the server tag.
     */
    fun metaData(query: Map<String, String>, timeoutSeconds: Long): QInstance {
        val request = request(METADATA, emptyList())
        val url = request.build().url.newBuilder().apply { query.forEach { (name, value) -> addQueryParameter(name, value) } }.build()
        return call(request.url(url).get().build(), QInstance.serializer(), timeoutSeconds)
    }

    fun tableMetaData(table: String): QTableMetaData = get(TABLE_METADATA, QTableMetaData.serializer(), table)
    fun processMetaData(process: String): QProcessMetaData = get(PROCESS_METADATA, QProcessMetaData.serializer(), process)

    fun count(table: String, body: JsonObject): RecordCountResponse = post(COUNT, body, RecordCountResponse.serializer(), table)
    fun query(table: String, body: JsonObject): RecordQueryResponse = post(QUERY, body, RecordQueryResponse.serializer(), table)
    fun record(table: String, id: String): RecordGetResponse = get(GET_RECORD, RecordGetResponse.serializer(), table, id)

    fun processInit(process: String, body: JsonObject): ProcessStepResult = post(PROCESS_INIT, body, ProcessStepResult.serializer(), process)

    /**
     * Placeholders fill as process, processUUID and then step, matching the argument order.
     */
    fun processStep(process: String, processUUID: String, step: String, body: JsonObject): ProcessStepResult =
        post(PROCESS_STEP, body, ProcessStepResult.serializer(), process, processUUID, step)

    fun processJobStatus(process: String, processUUID: String, jobUUID: String): ProcessStepResult =
        get(PROCESS_JOB_STATUS, ProcessStepResult.serializer(), process, processUUID, jobUUID)

    fun processCancel(process: String, processUUID: String) {
        post(PROCESS_CANCEL, JsonObject(emptyMap()), JsonObject.serializer(), process, processUUID)
    }

    /** The answer is {"options": [QPossibleValue]}. */
    fun possibleValues(process: String, field: String, body: JsonObject): List<QPossibleValue> {
        val answer = post(PROCESS_POSSIBLE_VALUES, body, JsonObject.serializer(), process, field)
        // An answer without an options key yields an empty list instead of an error.
        return qqqJson.decodeFromJsonElement(ListSerializer(QPossibleValue.serializer()), answer["options"] ?: return emptyList())
    }
}
