/*
 * STAND-IN, not the QQQ backend: a small HTTPS server for tests and local runs that answers the routes
 * NetworkQQQRepository calls (README.md, "Server routes") from its data file (data.json), with real sessions, filters and
 * process runs (StubBackend.kt).
 *
 * Settings (system properties): qqq.stub.port (0 = any free port), qqq.stub.data (data file),
 * qqq.stub.keystore (PKCS12 file; default: javax.net.ssl.trustStore, else <tmp>/qqq-stub.p12) and
 * qqq.stub.keystore.password (default: javax.net.ssl.trustStorePassword, else "qqq-stub").
 * At start a fresh self-signed certificate (SAN ip:<loopback>, dns:localhost) is made into that keystore
 * with the JDK's keytool, and its PEM next to it (<keystore>.pem, for curl --cacert). A JVM trusts it by
 * -Djavax.net.ssl.trustStore=<keystore> -Djavax.net.ssl.trustStorePassword=<password>.
 * qqq.stub.auth=oauth2 makes the authentication OAuth2 (browser sign-in with the native session, company
 * sign-out) through the stand-in identity provider served under /idp/ (StubIdentityProvider.kt); the default,
 * "table", is the password sign-in.
 */
package stubs.qqq

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Base64
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/** The route list: a template under /qqq/v1/ with {params}; public routes need no session. */
class Route(val method: String, template: String, val public: Boolean = false, val handler: (Call) -> JsonElement) {
    private val names = Regex("\\{(\\w+)}").findAll(template).map { it.groupValues[1] }.toList()
    private val pattern = Regex(QqqStubServer.BASE + template.replace(Regex("\\{\\w+}"), "([^/]+)"))

    fun match(method: String, path: String): Map<String, String>? =
        if (method != this.method) null
        else pattern.matchEntire(path)?.groupValues?.drop(1)?.map { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }
            ?.let { names.zip(it).toMap() }
}

/** One request: path params, query, JSON body, the session cookie and the headers (names in lower case). */
class Call(
    val params: Map<String, String>,
    val query: Map<String, String>,
    val body: JsonObject,
    val sessionUUID: String?,
    val headers: Map<String, String> = emptyMap(),
)

class StubHttpError(val status: Int, message: String) : RuntimeException(message)

class QqqStubServer(
    data: JsonObject = loadData(File(setting("qqq.stub.data", "stubs/qqq-server/data.json"))),
    private val port: Int = setting("qqq.stub.port", "0").toInt(),
    private val keyStore: File = File(setting("qqq.stub.keystore",
        System.getProperty("javax.net.ssl.trustStore") ?: File(System.getProperty("java.io.tmpdir"), "qqq-stub.p12").path)),
    private val password: String = setting("qqq.stub.keystore.password", System.getProperty("javax.net.ssl.trustStorePassword") ?: "qqq-stub"),
    auth: String = setting("qqq.stub.auth", "table"),
) {
    val backend = StubBackend(data)

    /** The identity provider in OAuth2 mode; it signs in the data file's first user. */
    val identityProvider: StubIdentityProvider? = if (auth != "oauth2") null else
        StubIdentityProvider(OAUTH2_CLIENT_ID, OAUTH2_REDIRECT_URI, data["users"]!!.jsonArray.first().jsonObject)
            .also { backend.identityProvider = it }
    private var server: HttpsServer? = null

    /** Later issues add their routes to this list. */
    val routes: MutableList<Route> = mutableListOf(
        Route("GET", "ui-api-version", public = true) { backend.compatibility() },
        Route("GET", "authentication-metadata", public = true) { backend.authenticationMetaData() },
        Route("POST", "login", public = true) { backend.login(it.body) },
        Route("POST", "manage-session", public = true) { backend.manageSession(it.body) },
        Route("POST", "native-session", public = true) { backend.exchangeNativeSession(it.body) },
        Route("POST", "native-session/discard", public = true) { backend.discardSession(it.body) },
        Route("POST", "logout") { backend.logout(it.sessionUUID!!) },
        Route("POST", "native-logout") { backend.nativeLogout(it.sessionUUID!!, it.body) },
        Route("GET", "metadata") { backend.instance() },
        Route("GET", "metadata/table/{table}") { backend.tableMetaData(it.params.getValue("table")) },
        Route("GET", "metadata/process/{process}") { backend.processMetaData(it.params.getValue("process")) },
        Route("POST", "data/{table}/count") { backend.count(it.params.getValue("table"), it.body) },
        Route("POST", "data/{table}/query") { backend.query(it.params.getValue("table"), it.body) },
        Route("GET", "data/{table}/{id}") { backend.get(it.params.getValue("table"), it.params.getValue("id")) },
        Route("POST", "processes/{process}/init") { backend.processInit(it.params.getValue("process"), it.body) },
        Route("POST", "processes/{process}/possible-values/{field}") {
            backend.possibleValues(it.params.getValue("process"), it.params.getValue("field"), it.body)
        },
        Route("POST", "processes/{process}/{processUUID}/step/{step}") {
            backend.processStep(it.params.getValue("process"), it.params.getValue("processUUID"), it.params.getValue("step"), it.body)
        },
        Route("GET", "processes/{process}/{processUUID}/status/{jobUUID}") {
            backend.jobStatus(it.params.getValue("process"), it.params.getValue("processUUID"), it.params.getValue("jobUUID"))
        },
        Route("POST", "processes/{process}/{processUUID}/cancel") {
            backend.cancel(it.params.getValue("process"), it.params.getValue("processUUID"))
        },
        Route("GET", "qbit/mobile-scanners/branding", public = true) { backend.mobileScanners("branding") },
        Route("GET", "qbit/mobile-scanners/status", public = true) { buildJsonObject { put("status", backend.mobileScanners("status")) } },
    )

    /** The device, remote-session, record-files and scan routes. */
    val devices = DeviceRoutes(backend).also { it.register(routes) }

    /** Makes the certificate, starts listening on the loopback address and returns the base URL "https://<host>:<port>/". */
    @Synchronized
    fun start(): String {
        val host = InetAddress.getLoopbackAddress()
        if (!keyStore.isFile || keyStore.path !in madeThisRun) makeCertificate(host.hostAddress)
        val keys = KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, password.toCharArray()) } }
        val ssl = SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password.toCharArray()) }.keyManagers, null, null)
        }
        val https = HttpsServer.create(InetSocketAddress(host, port), 0)
        https.httpsConfigurator = HttpsConfigurator(ssl)
        https.executor = Executors.newCachedThreadPool { Thread(it, "qqq-stub").apply { isDaemon = true } }
        https.createContext("/") { exchange -> exchange.use { handle(it) } }
        val url = "https://${host.hostAddress}:${https.address.port}/"
        identityProvider?.serve(https, url)
        https.start()
        server = https
        return url
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun makeCertificate(ip: String) {
        keyStore.absoluteFile.parentFile.mkdirs()
        keyStore.delete()
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(keytool, "-genkeypair", "-alias", "qqq-stub", "-keyalg", "EC", "-groupname", "secp256r1",
            "-dname", "CN=localhost", "-ext", "SAN=ip:$ip,dns:localhost", "-validity", "7", "-storetype", "PKCS12",
            "-keystore", keyStore.path, "-storepass", password, "-keypass", password)
            .redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { "keytool failed: $output" }
        val certificate = KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, password.toCharArray()) } }
            .getCertificate("qqq-stub").encoded
        File(keyStore.path + ".pem").writeText("-----BEGIN CERTIFICATE-----\n" +
            Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(certificate) + "\n-----END CERTIFICATE-----\n")
        madeThisRun += keyStore.path
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            val path = exchange.requestURI.rawPath
            val candidates = routes.mapNotNull { route -> route.match(exchange.requestMethod, path)?.let { route to it } }
            val (route, params) = candidates.firstOrNull() ?: throw StubHttpError(404, "No route for ${exchange.requestMethod} $path")
            val session = exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }
                .map { it.trim().split('=', limit = 2) }.firstOrNull { it[0] == "sessionUUID" && it.size == 2 }?.get(1)
            if (!route.public && !backend.validSession(session)) throw StubHttpError(401, "Sign in first: no valid session.")
            val text = exchange.requestBody.readBytes().decodeToString()
            val body = if (text.isBlank()) JsonObject(emptyMap()) else
                runCatching { Json.parseToJsonElement(text).jsonObject }.getOrElse { throw StubHttpError(400, "The body is not a JSON object.") }
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8) }
            val headers = exchange.requestHeaders.entries.associate { (name, values) -> name.lowercase() to values.joinToString(",") }
            200 to route.handler(Call(params, query, body, session, headers))
        } catch (e: StubHttpError) {
            e.status to buildJsonObject { put("message", e.message); put("code", "HTTP_${e.status}") }
        } catch (e: Exception) {
            500 to buildJsonObject { put("message", "Stand-in failure: $e"); put("code", "HTTP_500") }
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val BASE = "/qqq/v1/"
        const val OAUTH2_CLIENT_ID = "qqq-android-stand-in"
        /** The app's (applicationId io.callador.mobile.scanner) browser sign-in and sign-out redirect. */
        const val OAUTH2_REDIRECT_URI = "io.callador.mobile.scanner.oauth://callback/oauth2redirect"
        private val madeThisRun = mutableSetOf<String>()
        private var shared: String? = null

        fun setting(name: String, default: String): String = System.getProperty(name) ?: default

        fun loadData(file: File): JsonObject = Json.parseToJsonElement(file.readText()).jsonObject

        /** One stand-in per test JVM, started on first use, with the default settings; its base URL. */
        @Synchronized
        fun shared(): String = shared ?: QqqStubServer().start().also { shared = it }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = QqqStubServer()
            val url = server.start()
            println("QQQ stand-in server listening at $url (certificate: ${server.keyStore.path}.pem)")
            server.identityProvider?.let { println("OAuth2 mode: stand-in identity provider at ${it.issuer}") }
            Thread.currentThread().join()
        }
    }
}
