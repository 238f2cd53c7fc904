// A stand-in for the account API server the app talks to, which can't be had here.
// It answers the routes the app calls (see FirstVpnApiService and ConnectVpnAction) from the
// accounts in a JSON data file (stubs/apiserver/accounts.json), read once at start.
//
// Data file: {"accounts": [{email, password, pin?, google, user, subscriptions}]}
//  - "user" holds the UserResponse fields; the server adds "email", "2fa_enabled" (the account
//    has a pin) and "has_password" from the account itself.
//  - "subscriptions" are in the app's SubscriptionsResponse shape, except that each gateway's
//    connections.openvpn holds {host, port, proto} and connections.wireguard holds
//    {host, port, public_key, private_key, address}: the server computes the profiles from them
//    and answers with config_url / qr_url instead. The qr_url (.png) is not served (404): the app
//    never reads it, and drawing a QR code is beyond this stand-in.
// Tokens live in memory only.
package apiserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

class ApiServer private constructor(private val server: HttpServer, private val accounts: List<JsonObject>) {

    /** The port the server really listens on (useful when started with port 0). */
    val port: Int get() = server.address.port

    private val gson = Gson()
    private val random = SecureRandom()
    private val authTokens = ConcurrentHashMap<String, JsonObject>()
    private val twoFactorTokens = ConcurrentHashMap<String, JsonObject>()

    companion object {
        fun start(port: Int = 8321, dataFile: File = File("stubs/apiserver/accounts.json")): ApiServer {
            val data = JsonParser.parseString(dataFile.readText()).asJsonObject
            val accounts = data.getAsJsonArray("accounts").map { it.asJsonObject }
            val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
            val api = ApiServer(server, accounts)
            server.createContext("/") { exchange ->
                try {
                    api.handle(exchange)
                } catch (e: Exception) {
                    e.printStackTrace()
                    runCatching { api.error(exchange, 500, "internal error") }
                } finally {
                    exchange.close()
                }
            }
            server.start()
            return api
        }
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val method = ex.requestMethod
        when {
            method == "POST" && path == "/api/auth/token" -> token(ex)
            method == "GET" && path == "/api/auth/user" -> user(ex)
            method == "GET" && path == "/api/subscriptions" -> subscriptions(ex)
            method == "GET" && path.startsWith("/configs/") -> config(ex, path.removePrefix("/configs/"))
            else -> error(ex, 404, "not found")
        }
    }

    // POST /api/auth/token: "password", "two_factor" and "google" logins.
    private fun token(ex: HttpExchange) {
        val body = try {
            JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
        } catch (e: Exception) {
            return error(ex, 400, "bad JSON")
        }
        when (body.str("type")) {
            "password" -> {
                val account = findAccount(body.str("email"))
                val password = account?.str("password")
                if (account == null || password.isNullOrEmpty() || password != body.str("password")) {
                    return error(ex, 401, "wrong email or password")
                }
                issueToken(ex, account)
            }
            "two_factor" -> {
                val token = body.str("token") ?: ""
                val account = twoFactorTokens[token]
                if (account == null || account.str("pin") != body.str("pin")) {
                    return error(ex, 400, "wrong two-factor token or pin")
                }
                twoFactorTokens.remove(token)
                sendAuthToken(ex, account)
            }
            "google" -> {
                val email = body.str("token")?.takeIf { it.startsWith("google:") }?.removePrefix("google:")
                val account = findAccount(email)
                if (account == null || account.get("google")?.asBoolean != true) {
                    return error(ex, 401, "unknown Google account")
                }
                issueToken(ex, account)
            }
            else -> error(ex, 400, "unknown login type")
        }
    }

    /** 202 with a two-factor token for an account with a pin, else 200 with an auth token. */
    private fun issueToken(ex: HttpExchange, account: JsonObject) {
        if (account.str("pin").isNullOrEmpty()) return sendAuthToken(ex, account)
        val token = newToken()
        twoFactorTokens[token] = account
        sendJson(ex, 202, JsonObject().apply { addProperty("2fa_token", token) })
    }

    private fun sendAuthToken(ex: HttpExchange, account: JsonObject) {
        val token = newToken()
        authTokens[token] = account
        sendJson(ex, 200, JsonObject().apply { addProperty("token", token) })
    }

    // GET /api/auth/user
    private fun user(ex: HttpExchange) {
        val account = authorized(ex) ?: return error(ex, 401, "unauthorized")
        val user = account.getAsJsonObject("user")?.deepCopy() ?: JsonObject()
        user.addProperty("email", account.str("email"))
        user.addProperty("2fa_enabled", !account.str("pin").isNullOrEmpty())
        user.addProperty("has_password", !account.str("password").isNullOrEmpty())
        sendJson(ex, 200, user)
    }

    // GET /api/subscriptions?limit=&offset=
    private fun subscriptions(ex: HttpExchange) {
        val account = authorized(ex) ?: return error(ex, 401, "unauthorized")
        val query = queryParams(ex.requestURI.rawQuery)
        val limit = query["limit"]?.let { it.toIntOrNull() ?: -1 } ?: 50
        val offset = query["offset"]?.let { it.toIntOrNull() ?: -1 } ?: 0
        if (limit < 0 || offset < 0) return error(ex, 400, "bad limit or offset")
        val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "localhost:$port")
        val answer = JsonArray()
        subscriptionsOf(account).drop(offset).take(limit).forEach { answer.add(publicSubscription(it, base)) }
        sendJson(ex, 200, answer)
    }

    /** The subscription as the app sees it: config URLs in place of the profile data. */
    private fun publicSubscription(subscription: JsonObject, base: String): JsonObject {
        val copy = subscription.deepCopy()
        val id = copy.str("id")
        for (gateway in gateways(copy)) {
            val connections = gateway.getAsJsonObject("connections") ?: continue
            val url = "$base/configs/$id/${gateway.str("code")}"
            connections.add("openvpn", JsonObject().apply { addProperty("config_url", "$url.ovpn") })
            connections.add("wireguard", JsonObject().apply {
                addProperty("config_url", "$url.conf")
                addProperty("qr_url", "$url.png")
            })
        }
        return copy
    }

    // GET /configs/<subscription id>/<gateway code>.ovpn or .conf
    private fun config(ex: HttpExchange, rest: String) {
        val parts = rest.split("/")
        if (parts.size != 2) return error(ex, 404, "not found")
        val (id, file) = parts
        val kind = file.substringAfterLast('.', "")
        val code = file.substringBeforeLast('.')
        val subscription = accounts.flatMap { subscriptionsOf(it) }.firstOrNull { it.str("id") == id }
        val gateway = subscription?.let { gateways(it) }?.firstOrNull { it.str("code") == code }
        if (subscription == null || gateway == null) return error(ex, 404, "not found")
        val connections = gateway.getAsJsonObject("connections")
        val text = when (kind) {
            "ovpn" -> openVpnProfile(connections?.getAsJsonObject("openvpn"), subscription, gateway)
            "conf" -> wireGuardConfig(connections?.getAsJsonObject("wireguard"), subscription, gateway)
            else -> return error(ex, 404, "not found")
        }
        send(ex, 200, "text/plain; charset=utf-8", text)
    }

    /** An .ovpn profile for the gateway, or "" when its data has no OpenVPN host. */
    private fun openVpnProfile(openvpn: JsonObject?, subscription: JsonObject, gateway: JsonObject): String {
        val host = openvpn?.str("host")
        if (host.isNullOrBlank()) return ""
        val port = openvpn.get("port")?.asInt ?: 1194
        val proto = openvpn.str("proto") ?: "udp"
        return """
            |# ${place(gateway)}, subscription ${subscription.str("id")}
            |client
            |dev tun
            |proto $proto
            |remote $host $port
            |resolv-retry infinite
            |nobind
            |persist-key
            |persist-tun
            |remote-cert-tls server
            |auth-user-pass
            |cipher AES-256-GCM
            |verb 3
            |""".trimMargin()
    }

    /** A WireGuard config for the gateway, or "" when its data has no WireGuard host. */
    private fun wireGuardConfig(wireguard: JsonObject?, subscription: JsonObject, gateway: JsonObject): String {
        val host = wireguard?.str("host")
        if (host.isNullOrBlank()) return ""
        val port = wireguard.get("port")?.asInt ?: 51820
        return """
            |# ${place(gateway)}, subscription ${subscription.str("id")}
            |[Interface]
            |PrivateKey = ${wireguard.str("private_key") ?: ""}
            |Address = ${wireguard.str("address") ?: ""}
            |
            |[Peer]
            |PublicKey = ${wireguard.str("public_key") ?: ""}
            |AllowedIPs = 0.0.0.0/0, ::/0
            |Endpoint = $host:$port
            |""".trimMargin()
    }

    private fun place(gateway: JsonObject): String {
        val location = gateway.getAsJsonObject("location")
        return "${location?.str("city")}, ${location?.str("country")} (${gateway.str("code")})"
    }

    private fun subscriptionsOf(account: JsonObject): List<JsonObject> =
        account.getAsJsonArray("subscriptions")?.map { it.asJsonObject } ?: emptyList()

    private fun gateways(subscription: JsonObject): List<JsonObject> =
        subscription.getAsJsonObject("package")?.getAsJsonArray("gateways")?.map { it.asJsonObject } ?: emptyList()

    private fun findAccount(email: String?): JsonObject? =
        email?.let { e -> accounts.firstOrNull { it.str("email").equals(e.trim(), ignoreCase = true) } }

    private fun authorized(ex: HttpExchange): JsonObject? =
        ex.requestHeaders.getFirst("X-Authorization")?.let { authTokens[it] }

    private fun newToken(): String =
        ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun queryParams(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore("=")
            val value = it.substringAfter("=", "")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun error(ex: HttpExchange, status: Int, message: String) =
        sendJson(ex, status, JsonObject().apply { addProperty("error", message) })

    private fun sendJson(ex: HttpExchange, status: Int, json: JsonElement) =
        send(ex, status, "application/json; charset=utf-8", gson.toJson(json))

    private fun send(ex: HttpExchange, status: Int, contentType: String, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", contentType)
        // -1 is how HttpServer is told the body is empty.
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun JsonObject.str(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString
}

/** Starts the server; args: [port] [data file]. Runs until the process is stopped. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8321
    val dataFile = File(args.getOrNull(1) ?: "stubs/apiserver/accounts.json")
    val server = ApiServer.start(port, dataFile)
    println("Account API stand-in listening on http://localhost:${server.port} (data: $dataFile)")
    Thread.currentThread().join()
}
