/*
 * STAND-IN, not the QQQ backend: the logic behind QqqStubServer's routes, over the data file it loads:
 * users and sessions, the instance metadata, table rows with filter evaluation, possible values, and
 * process runs whose steps come from the data file ("backendSteps": actions run after a frontend step).
 */
package stubs.qqq

import java.math.BigDecimal
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

private fun JsonElement?.str(): String? = (this as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
private fun JsonElement?.objects(): List<JsonObject> = (this as? JsonArray).orEmpty().map { it.jsonObject }
private fun JsonObject.s(key: String): String? = this[key].str()
private fun JsonObject.flag(key: String): Boolean = this[key].str() == "true"
private val EMPTY = JsonObject(emptyMap())

/** Numbers compare as numbers, anything else as text (ISO dates sort as text). */
private fun compare(a: String?, b: String?): Int? {
    if (a == null || b == null) return null
    val x = a.toBigDecimalOrNull()
    val y = b.toBigDecimalOrNull()
    return if (x != null && y != null) x.compareTo(y) else a.compareTo(b)
}

private fun same(a: String?, b: String?) = compare(a, b) == 0

private fun number(value: BigDecimal): JsonPrimitive =
    if (value.stripTrailingZeros().scale() <= 0) JsonPrimitive(value.toLong()) else JsonPrimitive(value)

class StepFailure(message: String) : RuntimeException(message)

private const val SESSION_FLOW = "AUTHORIZATION_CODE_PKCE_SESSION"

class StubBackend(private val data: JsonObject) {
    private val sessions = ConcurrentHashMap<String, JsonObject>()
    private val rows: Map<String, MutableList<MutableMap<String, JsonElement>>> =
        data["rows"]!!.jsonObject.mapValues { (_, list) -> list.objects().map { it.toMutableMap() }.toMutableList() }
    private val runs = ConcurrentHashMap<String, Run>()
    private val jobs = ConcurrentHashMap<String, Job>()
    private val workers = Executors.newCachedThreadPool { Thread(it, "qqq-stub-job").apply { isDaemon = true } }

    class Run(val uuid: String, val process: JsonObject, val values: MutableMap<String, JsonElement>) {
        @Volatile var cancelled = false
    }

    class Job(val uuid: String, val run: Run) {
        @Volatile var message: String? = null
        @Volatile var current: Int? = null
        @Volatile var total: Int? = null
        lateinit var result: Future<JsonObject>
    }

    // ---- compatibility, branding, authentication and sessions

    /** Set in OAuth2 mode: sign-in goes through this provider (browser sign-in and native session), not the password. */
    var identityProvider: StubIdentityProvider? = null
    private val idTokens = ConcurrentHashMap<String, String>()

    fun compatibility(): JsonElement = if (identityProvider == null) data["compatibility"]!! else {
        val compatibility = data["compatibility"]!!.jsonObject
        JsonObject(compatibility + ("features" to JsonArray((compatibility["features"] as? JsonArray).orEmpty() +
            JsonPrimitive("native-session-login") + JsonPrimitive("native-session-logout"))))
    }

    fun authenticationMetaData(): JsonElement = identityProvider?.let { idp ->
        val redirectUris = JsonArray(listOf(JsonPrimitive(idp.redirectUri)))
        buildJsonObject {
            put("type", "OAUTH2")
            put("name", "oauth2")
            put("values", buildJsonObject {
                put("clientId", idp.clientId)
                put("baseUrl", idp.issuer)
                put("scopes", "openid profile")
                put("nativeSessionLogin", buildJsonObject {
                    put("flow", SESSION_FLOW); put("codeChallengeMethod", "S256"); put("issuer", idp.issuer)
                    put("discoveryUrl", idp.discoveryUrl); put("redirectUris", redirectUris); put("prompt", "login"); put("nonceValidation", "REQUIRED")
                })
                put("nativeSessionLogout", buildJsonObject { put("flow", "OIDC_RP_INITIATED_LOGOUT"); put("postLogoutRedirectUris", redirectUris) })
            })
        }
    } ?: data["authentication"]!!
    fun mobileScanners(key: String): JsonElement = data["mobileScanners"]!!.jsonObject[key] ?: JsonNull

    fun validSession(uuid: String?): Boolean = uuid != null && sessions.containsKey(uuid)

    private fun sessionAnswer(uuid: String, user: JsonObject) = buildJsonObject {
        put("uuid", uuid)
        put("values", buildJsonObject {
            put("user", buildJsonObject { put("name", user.s("fullName")); put("userName", user.s("username")) })
        })
    }

    fun login(body: JsonObject): JsonElement {
        val user = data["users"].objects().firstOrNull { it.s("username") == body.s("username") && it.s("password") == body.s("password") }
            ?: throw StubHttpError(401, "Wrong user name or password.")
        val uuid = UUID.randomUUID().toString()
        sessions[uuid] = user
        return sessionAnswer(uuid, user)
    }

    /** Re-validates a session by its uuid; token sign-in (accessToken) is not offered by this stand-in yet. */
    fun manageSession(body: JsonObject): JsonElement {
        val uuid = body.s("uuid") ?: throw StubHttpError(401, "This server does not accept access tokens.")
        return sessionAnswer(uuid, sessions[uuid] ?: throw StubHttpError(401, "The session has ended."))
    }

    /**
     * The browser sign-in's native session: the code, verifier and redirect URI must redeem at the identity
     * provider, and the expected nonce must be the one the provider was given; only then is there a session.
     */
    fun exchangeNativeSession(body: JsonObject): JsonElement {
        val idp = identityProvider ?: throw StubHttpError(400, "This server does not offer browser sign-in.")
        if (body.s("authenticationFlow") != SESSION_FLOW) throw StubHttpError(400, "Unknown authentication flow.")
        val tokens = idp.redeem(body.s("code"), body.s("codeVerifier"), body.s("redirectUri"))
        if (tokens == null || body.s("expectedNonce") != tokens.nonce) throw StubHttpError(401, "The sign-in could not be verified.")
        val uuid = UUID.randomUUID().toString()
        sessions[uuid] = tokens.user
        idTokens[uuid] = tokens.idToken
        return sessionAnswer(uuid, tokens.user)
    }

    fun discardSession(body: JsonObject): JsonElement {
        body.s("uuid")?.let { logout(it) }
        return EMPTY
    }

    fun logout(uuid: String): JsonElement {
        sessions.remove(uuid)
        idTokens.remove(uuid)
        return EMPTY
    }

    /** Ends the session; a browser sign-in's session answers with what the app needs to end the provider's session too. */
    fun nativeLogout(uuid: String, body: JsonObject): JsonElement {
        val idToken = idTokens[uuid]
        logout(uuid)
        val idp = identityProvider
        val redirect = (body["nativeLogout"] as? JsonObject)?.s("postLogoutRedirectUri")
        if (idp == null || idToken == null || redirect != idp.redirectUri) return EMPTY
        return buildJsonObject {
            put("nativeLogoutData", buildJsonObject {
                put("issuer", idp.issuer); put("endSessionEndpoint", idp.endSessionEndpoint)
                put("postLogoutRedirectUri", redirect); put("idTokenHint", idToken)
            })
        }
    }

    // ---- metadata

    private fun table(name: String): JsonObject =
        data["instance"]!!.jsonObject["tables"]?.jsonObject?.get(name)?.jsonObject ?: throw StubHttpError(404, "No table $name.")

    private fun process(name: String): JsonObject =
        data["processes"]?.jsonObject?.get(name)?.jsonObject ?: throw StubHttpError(404, "No process $name.")

    private fun processMeta(process: JsonObject) = JsonObject(process - "backendSteps")

    fun instance(): JsonElement = JsonObject(data["instance"]!!.jsonObject +
        ("processes" to JsonObject(data["processes"]!!.jsonObject.mapValues { processMeta(it.value.jsonObject) })))

    fun tableMetaData(name: String): JsonElement = table(name)
    fun processMetaData(name: String): JsonElement = processMeta(process(name))

    // ---- records

    private fun rowsOf(tableName: String) = rows[tableName.also { table(it) }].orEmpty()
    private fun primaryKey(tableName: String) = table(tableName).s("primaryKeyField") ?: "id"

    fun matches(row: Map<String, JsonElement>, filter: JsonObject?): Boolean {
        if (filter == null) return true
        val results = filter["criteria"].objects().map { criterion(row, it) } + filter["subFilters"].objects().map { matches(row, it) }
        if (results.isEmpty()) return true
        return if (filter.s("booleanOperator") == "OR") results.any { it } else results.all { it }
    }

    private fun criterion(row: Map<String, JsonElement>, criterion: JsonObject): Boolean {
        val value = row[criterion.s("fieldName") ?: throw StubHttpError(400, "A criterion has no fieldName.")].str()
        val values = (criterion["values"] as? JsonArray).orEmpty().map { it.str() }
        val first = values.firstOrNull()
        fun ordered(test: (Int) -> Boolean) = compare(value, first)?.let(test) == true
        return when (val operator = criterion.s("operator")) {
            "EQUALS" -> same(value, first)
            "NOT_EQUALS" -> !same(value, first)
            "IN" -> values.any { same(value, it) }
            "NOT_IN" -> values.none { same(value, it) }
            "CONTAINS" -> value != null && first != null && value.contains(first, ignoreCase = true)
            "NOT_CONTAINS" -> value == null || first == null || !value.contains(first, ignoreCase = true)
            "STARTS_WITH" -> value != null && first != null && value.startsWith(first, ignoreCase = true)
            "ENDS_WITH" -> value != null && first != null && value.endsWith(first, ignoreCase = true)
            "GREATER_THAN" -> ordered { it > 0 }
            "GREATER_THAN_OR_EQUALS" -> ordered { it >= 0 }
            "LESS_THAN" -> ordered { it < 0 }
            "LESS_THAN_OR_EQUALS" -> ordered { it <= 0 }
            "BETWEEN" -> (compare(value, values.getOrNull(0)) ?: -1) >= 0 && (compare(value, values.getOrNull(1)) ?: 1) <= 0
            "IS_BLANK" -> value.isNullOrBlank()
            "IS_NOT_BLANK" -> !value.isNullOrBlank()
            else -> throw StubHttpError(400, "Unknown operator $operator.")
        }
    }

    private fun record(tableName: String, row: Map<String, JsonElement>): JsonObject {
        val table = table(tableName)
        val fields = table["fields"]?.jsonObject.orEmpty()
        val display = row.mapValues { (name, value) ->
            val source = fields[name]?.jsonObject?.s("possibleValueSourceName")
            val label = source?.let { src -> options(src, null).firstOrNull { same(it.s("id"), value.str()) }?.s("label") }
            JsonPrimitive(label ?: value.str())
        }
        return buildJsonObject {
            put("tableName", tableName)
            put("recordLabel", table.s("recordLabelField")?.let { row[it].str() } ?: row[primaryKey(tableName)].str())
            put("values", JsonObject(row))
            put("displayValues", JsonObject(display))
        }
    }

    private fun select(tableName: String, body: JsonObject): List<Map<String, JsonElement>> {
        val filter = body["filter"] as? JsonObject
        // Only the filter's first orderBy is used here, so rows that tie on its field keep their
        // filtered order; QQQ sorts by each orderBy in the list in turn.
        val orderBy = filter?.get("orderBys").objects().firstOrNull()
        val sortField = orderBy?.s("fieldName") ?: body.s("primaryKey") ?: primaryKey(tableName)
        val sorted = synchronized(this) { rowsOf(tableName).filter { matches(it, filter) }.map { it.toMap() } }
            .sortedWith { a, b -> compare(a[sortField].str(), b[sortField].str()) ?: (if (a[sortField].str() == null) -1 else 1) }
        return if (orderBy != null && orderBy.s("isAscending") == "false") sorted.reversed() else sorted
    }

    fun count(tableName: String, body: JsonObject): JsonElement = buildJsonObject { put("count", select(tableName, body).size) }

    fun query(tableName: String, body: JsonObject): JsonElement {
        val offset = body.s("offset")?.toIntOrNull() ?: 0
        val limit = (body.s("limit")?.toIntOrNull() ?: 25).coerceIn(0, 1000)
        return buildJsonObject {
            put("records", JsonArray(select(tableName, body).drop(offset).take(limit).map { record(tableName, it) }))
        }
    }

    fun get(tableName: String, id: String): JsonElement {
        val row = synchronized(this) { rowsOf(tableName).firstOrNull { same(it[primaryKey(tableName)].str(), id) }?.toMap() }
            ?: throw StubHttpError(404, "No ${table(tableName).s("label")} has id $id.")
        return buildJsonObject { put("record", record(tableName, row)) }
    }

    // ---- possible values

    private fun options(source: String, searchTerm: String?): List<JsonObject> {
        val definition = data["possibleValueSources"]?.jsonObject?.get(source)?.jsonObject
            ?: throw StubHttpError(404, "No possible-value source $source.")
        val all = definition.s("table")?.let { tableName ->
            synchronized(this) { rowsOf(tableName).map { row ->
                buildJsonObject { put("id", row[primaryKey(tableName)] ?: JsonNull); put("label", row[definition.s("labelField")].str()) }
            } }
        } ?: definition["values"].objects()
        return all.filter { searchTerm.isNullOrBlank() || it.s("label")?.contains(searchTerm, ignoreCase = true) == true }
    }

    fun possibleValues(processName: String, fieldName: String, body: JsonObject): JsonElement {
        val field = process(processName)["frontendSteps"].objects().flatMap { it["formFields"].objects() }.firstOrNull { it.s("name") == fieldName }
            ?: throw StubHttpError(404, "Process $processName has no field $fieldName.")
        val searchTerm = (body["values"] as? JsonObject)?.s("searchTerm")
        val options = field.s("possibleValueSourceName")?.let { options(it, searchTerm) } ?: field["inlinePossibleValueSource"].objects()
        return buildJsonObject { put("options", JsonArray(options)) }
    }

    // ---- processes

    private fun answer(run: Run, nextStep: String) = buildJsonObject {
        put("processUUID", run.uuid)
        put("values", synchronized(run) { JsonObject(run.values.toMap()) })
        put("nextStep", nextStep)
    }

    private fun error(run: Run, message: String) = buildJsonObject {
        put("processUUID", run.uuid); put("error", message); put("userFacingError", message)
    }

    private fun running(job: Job) = buildJsonObject {
        put("processUUID", job.run.uuid); put("jobUUID", job.uuid)
        put("message", job.message); put("current", job.current); put("total", job.total)
    }

    fun processInit(processName: String, body: JsonObject): JsonElement {
        val process = process(processName)
        val run = Run(UUID.randomUUID().toString(), process, (body["values"] as? JsonObject).orEmpty().toMutableMap())
        body.s("recordIds")?.let { run.values["recordIds"] = JsonPrimitive(it) }
        body.s("filterJSON")?.let { filter ->
            val table = process.s("tableName") ?: throw StubHttpError(400, "Process $processName has no table to filter.")
            val ids = select(table, buildJsonObject { put("filter", kotlinx.serialization.json.Json.parseToJsonElement(filter)) })
            run.values["recordIds"] = JsonPrimitive(ids.joinToString(",") { it[primaryKey(table)].str().orEmpty() })
        }
        runs[run.uuid] = run
        val first = process["frontendSteps"].objects().firstOrNull()?.s("name") ?: ""
        return execute(run, "init", first, body.s("stepTimeoutMillis")?.toLongOrNull())
    }

    private fun runOf(processName: String, processUUID: String): Run =
        runs[processUUID]?.takeIf { it.process.s("name") == processName } ?: throw StubHttpError(404, "No run $processUUID of $processName.")

    fun processStep(processName: String, processUUID: String, stepName: String, body: JsonObject): JsonElement {
        val run = runOf(processName, processUUID)
        if (run.cancelled) return error(run, "The process was cancelled.")
        val steps = run.process["frontendSteps"].objects()
        val index = steps.indexOfFirst { it.s("name") == stepName }.takeIf { it >= 0 }
            ?: throw StubHttpError(400, "Process $processName has no step $stepName.")
        synchronized(run) { run.values.putAll((body["values"] as? JsonObject).orEmpty()) }
        validate(run, steps[index])?.let { return error(run, it) }
        return execute(run, stepName, steps.getOrNull(index + 1)?.s("name") ?: "", body.s("stepTimeoutMillis")?.toLongOrNull())
    }

    /** Runs the step's backend actions as a job; a job still running after the step timeout is answered as running. */
    private fun execute(run: Run, stepName: String, nextStep: String, timeoutMillis: Long?): JsonObject {
        val actions = run.process["backendSteps"]?.jsonObject?.get(stepName).objects()
        val job = Job(UUID.randomUUID().toString(), run)
        job.result = workers.submit(Callable {
            try {
                actions.forEach { act(job, it) }
                answer(run, nextStep)
            } catch (failure: StepFailure) {
                error(run, failure.message!!)
            }
        })
        return try {
            job.result.get(timeoutMillis ?: 3000, TimeUnit.MILLISECONDS)
        } catch (_: TimeoutException) {
            jobs[job.uuid] = job
            running(job)
        }
    }

    fun jobStatus(processName: String, processUUID: String, jobUUID: String): JsonElement {
        val run = runOf(processName, processUUID)
        val job = jobs[jobUUID]?.takeIf { it.run === run } ?: throw StubHttpError(404, "No job $jobUUID.")
        if (!job.result.isDone) return running(job)
        jobs.remove(jobUUID)
        return job.result.get()
    }

    fun cancel(processName: String, processUUID: String): JsonElement {
        runOf(processName, processUUID).cancelled = true
        return EMPTY
    }

    private fun validate(run: Run, step: JsonObject): String? {
        for (field in step["formFields"].objects()) {
            val name = field.s("name")!!
            val label = field.s("label") ?: name
            val raw = synchronized(run) { run.values[name].str() }
            val validation = field["validation"] as? JsonObject ?: EMPTY
            if (raw.isNullOrBlank()) {
                if (field.flag("isRequired") || validation.flag("required")) return "$label is required."
                continue
            }
            when (field.s("type")) {
                "INTEGER", "LONG" -> raw.toLongOrNull() ?: return "$label must be a whole number."
                "DECIMAL" -> raw.toBigDecimalOrNull() ?: return "$label must be a number."
            }
            validation.s("maxLength")?.toInt()?.let { if (raw.length > it) return "$label is longer than $it characters." }
            validation.s("minValue")?.let { min ->
                val c = compare(raw, min)!!
                if (c < 0 || (c == 0 && validation.s("minInclusive") == "false")) return "$label must be at least $min."
            }
            validation.s("maxValue")?.let { max ->
                val c = compare(raw, max)!!
                if (c > 0 || (c == 0 && validation.s("maxInclusive") == "false")) return "$label must be at most $max."
            }
            validation.s("pattern")?.let { if (!Regex(it).matches(raw)) return validation.s("patternMessage") ?: "$label is not valid." }
            field.s("possibleValueSourceName")?.let { source ->
                if (options(source, null).none { same(it.s("id"), raw) }) return "$label has no option \"$raw\"."
            }
        }
        return null
    }

    private fun template(text: String?, values: Map<String, JsonElement>) =
        Regex("\\{(\\w+)}").replace(text.orEmpty()) { values[it.groupValues[1]].str().orEmpty() }

    private fun rowBy(tableName: String, keyValue: String?) =
        rowsOf(tableName).firstOrNull { same(it[primaryKey(tableName)].str(), keyValue) }

    /** One backend action of a step, over the run's values; see data.json "backendSteps". */
    private fun act(job: Job, action: JsonObject) {
        val run = job.run
        val v = run.values
        if (run.cancelled) throw StepFailure("The process was cancelled.")
        synchronized(run) {
            when (action.s("action")) {
                "lookup" -> synchronized(this) {
                    val row = rowBy(action.s("table")!!, v[action.s("key")].str()) ?: throw StepFailure(template(action.s("notFound"), v))
                    action["copy"]!!.jsonObject.forEach { (target, field) -> v[target] = row[field.str()] ?: JsonNull }
                }
                "sum" -> v[action.s("target")!!] = number((action["of"] as JsonArray).sumOf { v[it.str()].str()?.toBigDecimalOrNull() ?: BigDecimal.ZERO })
                "atLeast" -> if (compare(v[action.s("field")].str() ?: "0", action.s("min"))!! < 0) throw StepFailure(template(action.s("message"), v))
                "update" -> synchronized(this) {
                    val row = rowBy(action.s("table")!!, v[action.s("key")].str()) ?: throw StepFailure(template(action.s("notFound"), v))
                    action["set"]!!.jsonObject.forEach { (field, value) -> row[field] = v[value.str()] ?: JsonNull }
                }
                "text" -> v[action.s("target")!!] = JsonPrimitive(template(action.s("template"), v))
                "summary" -> v["processResults"] = buildJsonArray {
                    add(buildJsonObject { put("status", "OK"); put("count", (action["count"] as? JsonPrimitive)?.takeIf { !it.isString } ?: v[action.s("count")] ?: JsonNull); put("message", template(action.s("message"), v)) })
                }
                "forEach" -> Unit
                else -> throw StubHttpError(500, "Unknown action ${action.s("action")}.")
            }
        }
        if (action.s("action") == "forEach") forEach(job, action)
    }

    /** Updates every matching row, one at a time with a pause, reporting progress and honouring cancel. */
    private fun forEach(job: Job, action: JsonObject) {
        val v = job.run.values
        val tableName = action.s("table")!!
        val where = action["where"]!!.jsonObject
        val matching = synchronized(this) { rowsOf(tableName).filter { row -> where.all { (f, name) -> same(row[f].str(), v[name.str()].str()) } } }
        job.message = template(action.s("message"), v)
        job.total = matching.size
        job.current = 0
        matching.forEachIndexed { index, row ->
            if (job.run.cancelled) throw StepFailure("The process was cancelled.")
            Thread.sleep(action.s("millisPerRecord")?.toLong() ?: 0)
            synchronized(this) { action["set"]!!.jsonObject.forEach { (field, value) -> row[field] = v[value.str()] ?: JsonNull } }
            job.current = index + 1
        }
        action.s("countInto")?.let { synchronized(job.run) { v[it] = JsonPrimitive(matching.size) } }
    }
}
