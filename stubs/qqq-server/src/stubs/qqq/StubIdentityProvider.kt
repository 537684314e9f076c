/*
 * STAND-IN, not a real identity provider: the plain OpenID Connect provider the QQQ stand-in server fronts in
 * OAuth2 mode (-Dqqq.stub.auth=oauth2), served on the stand-in's own HTTPS port under /idp/: the discovery
 * document, an authorization endpoint that signs in the data file's first user at once (no login page) and
 * redirects to the redirect URI with a code and the state, the token endpoint, and an end-session endpoint
 * that ends the provider session and redirects back with the state. Its ID tokens are unsigned (alg "none").
 * No browser runs here: a test or the start run follows the URL the app opens and delivers the redirect.
 */
package stubs.qqq

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class StubIdentityProvider(val clientId: String, val redirectUri: String, private val user: JsonObject) {
    /** The provider's sign-in as the QQQ server sees it after redeeming a code. */
    class Tokens(val user: JsonObject, val nonce: String, val idToken: String)

    private class Grant(val challenge: String, val nonce: String, val redirectUri: String, val issuedAt: Long)

    private val codes = ConcurrentHashMap<String, Grant>()
    private val liveIdTokens = ConcurrentHashMap.newKeySet<String>()

    /** "https://<host>:<port>/idp", known once the server listens. */
    lateinit var issuer: String
        private set
    val discoveryUrl get() = "$issuer/.well-known/openid-configuration"
    val endSessionEndpoint get() = "$issuer/logout"

    /** Answers under /idp/ on the stand-in's server, whose base URL is "https://<host>:<port>/". */
    fun serve(server: HttpServer, baseUrl: String) {
        issuer = baseUrl + "idp"
        server.createContext("/idp/") { exchange -> exchange.use { handle(it) } }
    }

    /** Whether the provider session that issued this ID token is still live (not ended at the end-session endpoint). */
    fun isLive(idToken: String) = idToken in liveIdTokens

    /**
     * The token exchange: the code is single use and valid for five minutes, the redirect URI must be the one
     * it was issued for and the verifier must match the S256 challenge; null when any of that fails.
     */
    fun redeem(code: String?, codeVerifier: String?, redirectUri: String?): Tokens? {
        val grant = code?.let { codes.remove(it) } ?: return null
        if (System.currentTimeMillis() - grant.issuedAt > 300_000 || redirectUri != grant.redirectUri
            || codeVerifier == null || s256(codeVerifier) != grant.challenge) return null
        val now = System.currentTimeMillis() / 1000
        val claims = buildJsonObject {
            put("iss", issuer); put("sub", user["username"]!!.jsonPrimitive.content); put("aud", clientId)
            put("nonce", grant.nonce); put("iat", now); put("exp", now + 3600); put("name", user["fullName"]!!.jsonPrimitive.content)
        }
        val idToken = base64Url("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." + base64Url(claims.toString().toByteArray()) + "."
        liveIdTokens += idToken
        return Tokens(user, grant.nonce, idToken)
    }

    private fun discovery() = buildJsonObject {
        put("issuer", issuer)
        put("authorization_endpoint", "$issuer/authorize")
        put("token_endpoint", "$issuer/token")
        put("end_session_endpoint", endSessionEndpoint)
        put("jwks_uri", "$issuer/jwks")
        put("response_types_supported", JsonArray(listOf(JsonPrimitive("code"))))
        put("subject_types_supported", JsonArray(listOf(JsonPrimitive("public"))))
        put("id_token_signing_alg_values_supported", JsonArray(listOf(JsonPrimitive("none"))))
        put("code_challenge_methods_supported", JsonArray(listOf(JsonPrimitive("S256"))))
        put("scopes_supported", JsonArray(listOf(JsonPrimitive("openid"), JsonPrimitive("profile"))))
    }

    private fun handle(exchange: HttpExchange) {
        val query = form(exchange.requestURI.rawQuery) +
            (if (exchange.requestMethod == "POST") form(exchange.requestBody.readBytes().decodeToString()) else emptyMap())
        when (exchange.requestURI.rawPath.removePrefix("/idp")) {
            "/.well-known/openid-configuration" -> json(exchange, 200, discovery().toString())
            "/jwks" -> json(exchange, 200, """{"keys":[]}""")
            "/authorize" -> authorize(exchange, query)
            "/token" -> {
                val tokens = redeem(query["code"], query["code_verifier"], query["redirect_uri"])
                    ?.takeIf { query["grant_type"] == "authorization_code" && query["client_id"] == clientId }
                if (tokens == null) json(exchange, 400, """{"error":"invalid_grant"}""")
                else json(exchange, 200, buildJsonObject {
                    put("access_token", UUID.randomUUID().toString()); put("token_type", "Bearer"); put("expires_in", 3600); put("id_token", tokens.idToken)
                }.toString())
            }
            "/logout" -> {
                // Only a registered post-logout redirect is followed, and only for an ID token this provider issued.
                if (query["post_logout_redirect_uri"] != redirectUri || query["id_token_hint"]?.let { liveIdTokens.remove(it) } != true) {
                    json(exchange, 400, """{"error":"invalid_request"}""")
                } else redirect(exchange, redirectUri, "state" to query["state"])
            }
            else -> json(exchange, 404, """{"error":"not_found"}""")
        }
    }

    /** A bad client or redirect URI gets an error page (never a redirect); other faults go back to the redirect URI. */
    private fun authorize(exchange: HttpExchange, query: Map<String, String>) {
        val redirect = query["redirect_uri"]
        if (query["client_id"] != clientId || redirect != redirectUri) return json(exchange, 400, """{"error":"invalid_client"}""")
        val state = "state" to query["state"]
        val challenge = query["code_challenge"]
        val nonce = query["nonce"]
        when {
            query["response_type"] != "code" -> redirect(exchange, redirect, "error" to "unsupported_response_type", state)
            "openid" !in query["scope"].orEmpty().split(' ') || query["code_challenge_method"] != "S256"
                || challenge.isNullOrBlank() || nonce.isNullOrBlank() -> redirect(exchange, redirect, "error" to "invalid_request", state)
            else -> {
                val code = UUID.randomUUID().toString()
                codes[code] = Grant(challenge, nonce, redirect, System.currentTimeMillis())
                redirect(exchange, redirect, "code" to code, state)
            }
        }
    }

    private fun redirect(exchange: HttpExchange, target: String, vararg parameters: Pair<String, String?>) {
        val query = parameters.filter { it.second != null }.joinToString("&") { (name, value) -> name + "=" + URLEncoder.encode(value, Charsets.UTF_8) }
        exchange.responseHeaders.add("Location", if (query.isEmpty()) target else "$target?$query")
        exchange.sendResponseHeaders(302, -1)
    }

    private fun json(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun form(text: String?): Map<String, String> = text.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8) }

    companion object {
        private fun base64Url(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        private fun s256(verifier: String) = base64Url(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))
    }
}
