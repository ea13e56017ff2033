// Stand-in for the app's HTTPS servers (auth, subscription, catalog, diagnostics, chat, health probes),
// which can't be had here: one program doing their work in memory on 127.0.0.1:443. The app reaches it
// under its fixed host names through a hosts file (-Djdk.net.hosts.file) and trusts its certificate
// through -Djavax.net.ssl.trustStore; build-tools/standin.sh makes both.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Usage: StandInServer <keystore.p12> <password> [--sub token:limitGb:expireDays]... [--operator email]...
 * A --sub seeds a subscription that a subscription link can name; expireDays may be negative (expired).
 */
fun main(args: Array<String>) {
    val state = State()
    var i = 2
    while (i < args.size) {
        when (args[i]) {
            "--sub" -> args[i + 1].split(':').let { (token, gb, days) -> state.addSubscription(token, gb.toLong() shl 30, Instant.now().epochSecond + days.toLong() * 86_400) }
            "--operator" -> state.operators += args[i + 1]
        }
        i += 2
    }
    val keyStore = KeyStore.getInstance("PKCS12").apply { File(args[0]).inputStream().use { load(it, args[1].toCharArray()) } }
    val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, args[1].toCharArray()) }
    val tls = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
    val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 64)
    server.httpsConfigurator = HttpsConfigurator(tls)
    server.executor = Executors.newFixedThreadPool(8)
    server.createContext("/") { exchange -> Router(state, exchange).handle() }
    server.start()
    println("stand-in servers listening on 127.0.0.1:443")
}

class Reply(val code: Int, val body: String = "", val headers: Map<String, String> = emptyMap())

private fun json(code: Int, body: Any) = Reply(code, body.toString(), mapOf("Content-Type" to "application/json"))
private fun detail(code: Int, detail: String) = json(code, JSONObject().put("detail", detail))

class Router(private val state: State, private val exchange: HttpExchange) {
    private val host = (exchange.requestHeaders.getFirst("Host") ?: "").substringBefore(':').lowercase()
    private val method = exchange.requestMethod
    private val path = exchange.requestURI.rawPath
    private val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    private val body = exchange.requestBody.readBytes().decodeToString()
    private val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")

    fun handle() {
        val reply = try {
            synchronized(state) { route() }
        } catch (e: Exception) {
            detail(500, "internal error: ${e.message}")
        }
        reply.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        val bytes = reply.body.toByteArray()
        if (method == "HEAD" || bytes.isEmpty()) {
            exchange.sendResponseHeaders(reply.code, -1)
        } else {
            exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        exchange.close()
    }

    private fun account() = bearer?.let { state.accountsByToken[it] }

    private fun route(): Reply = when {
        host == "auth-server.example" && method == "POST" && path == "/auth/google" -> authGoogle()
        host == "auth-server.example" && method == "GET" && path == "/me/subscription" ->
            account()?.let { json(200, state.subscriptionJson(it.subscription)) } ?: detail(401, "unauthorized")
        host in SUBSCRIPTION_HOSTS && path.startsWith("/sub/") -> subscription()
        host == "catalog.example" && path == "/connections" ->
            if (account() != null) json(200, state.catalog()) else detail(401, "unauthorized")
        host == "catalog.example" && path == "/tv/connections" -> json(200, state.catalog())
        host == "reports.example" && method == "POST" && path == "/diag" ->
            if (body.length > MAX_REPORT_CHARS) detail(413, "report too large") else json(200, JSONObject().put("incident", state.keepReport(JSONObject(body))))
        host == "reports.example" && method == "GET" && path.startsWith("/diag/") ->
            state.reports.getOrNull((path.substringAfter("INC-").toIntOrNull() ?: 0) - 1)?.let { json(200, it) } ?: detail(404, "no such incident")
        host == "api.example" && path.startsWith("/chat/phone/confirm/") -> Chat(state, null).confirmPhone(path.substringAfterLast('/'), query["phone"] ?: "")
        host == "api.example" && path.startsWith("/chat/") ->
            account()?.let { Chat(state, it).route(method, path.removePrefix("/chat"), query, body) } ?: detail(401, "unauthorized")
        host in PROBE_HOSTS -> Reply(204)
        else -> detail(404, "not found")
    }

    private fun authGoogle(): Reply {
        val claims = runCatching { state.verifyIdToken(JSONObject(body).getString("id_token")) }.getOrNull()
            ?: return detail(401, "invalid id_token")
        val account = state.accountFor(claims.getString("email"), claims.optString("name"))
        return json(200, JSONObject().put("access_token", account.accessToken).put("marzban_username", account.username))
    }

    private fun subscription(): Reply {
        val token = path.removePrefix("/sub/").substringBefore('/')
        val sub = state.subscriptions[token] ?: return detail(404, "subscription not found")
        val userinfo = mapOf("subscription-userinfo" to "upload=0; download=${sub.downloadBytes}; total=${sub.limitBytes}; expire=${sub.expireUnix}")
        if (method == "HEAD") return Reply(200, "", userinfo)
        if (method != "GET" || !path.endsWith("/sing_box")) return detail(404, "not found")
        val device = exchange.requestHeaders.getFirst("X-Vapen-Device") ?: return detail(400, "device required")
        if (sub.status() != "active") return detail(403, sub.status())
        val entry = query["entry"]?.takeUnless { it.isBlank() || it == "auto" } ?: "main"
        // The config generator has no nodes for an entry it does not know.
        if (state.regions.none { it.entry == entry }) return detail(503, "no nodes available for entry $entry")
        sub.devices += device
        val config = state.config(entry).toString()
        sub.downloadBytes += config.toByteArray().size
        return Reply(200, config, userinfo + ("Content-Type" to "application/json"))
    }

    companion object {
        val SUBSCRIPTION_HOSTS = setOf("gateway.service.example", "edge.service.example", "node.mirror.example", "mirror.example")
        const val MAX_REPORT_CHARS = 256 * 1024
        val PROBE_HOSTS = setOf("www.youtube.com", "www.instagram.com", "www.facebook.com", "x.com", "discord.com")
    }
}

class Subscription(val token: String, val limitBytes: Long, val expireUnix: Long) {
    var downloadBytes = 0L
    val devices = mutableSetOf<String>()
    fun status() = when {
        expireUnix in 1..Instant.now().epochSecond -> "expired"
        limitBytes in 1..downloadBytes -> "limited"
        else -> "active"
    }
}

class Account(val id: Long, val email: String, val displayName: String, val accessToken: String, val subscription: Subscription) {
    val username get() = "user_$id"
    var phone: String? = null
    var isOperator = false
}

data class Region(val entry: String, val id: String, val flag: String, val name: String, val type: String)

class State {
    private val random = SecureRandom()
    val subscriptions = mutableMapOf<String, Subscription>()
    val accountsByToken = mutableMapOf<String, Account>()
    val accountsByEmail = mutableMapOf<String, Account>()
    val operators = mutableSetOf<String>()
    val reports = mutableListOf<JSONObject>()
    val chat = ChatStore()

    /** The regions behind each entry; the catalog and the configs are both made from it. */
    val regions = listOf(
        Region("main", "de", "🇩🇪", "Германия", "vless"),
        Region("main", "fi", "🇫🇮", "Финляндия", "trojan"),
        Region("main", "nl", "🇳🇱", "Нидерланды", "hysteria2"),
        Region("bridge", "ee", "🇪🇪", "Эстония", "shadowsocks"),
    )

    fun newToken(): String = ByteArray(18).also(random::nextBytes).let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

    fun addSubscription(token: String, limitBytes: Long, expireUnix: Long) = Subscription(token, limitBytes, expireUnix).also { subscriptions[token] = it }

    /** An unsigned ID token of the sign-in stand-in: its audience must be the app's server client id and it must not have expired. */
    fun verifyIdToken(idToken: String): JSONObject {
        val parts = idToken.split('.')
        require(parts.size == 3) { "not a JWT" }
        val claims = JSONObject(String(Base64.getUrlDecoder().decode(parts[1])))
        require(claims.getString("aud") == CLIENT_ID) { "wrong audience" }
        require(claims.getLong("exp") > Instant.now().epochSecond) { "expired" }
        require(claims.getString("email").isNotBlank()) { "no email" }
        return claims
    }

    fun accountFor(email: String, name: String): Account = accountsByEmail.getOrPut(email) {
        val sub = addSubscription(newToken(), 50L shl 30, Instant.now().epochSecond + 30L * 86_400)
        Account(accountsByEmail.size + 1L, email, name.ifBlank { email.substringBefore('@') }, newToken(), sub).also {
            it.isOperator = email in operators
            accountsByToken[it.accessToken] = it
        }
    }

    fun subscriptionJson(sub: Subscription): JSONObject = JSONObject()
        .put("status", sub.status())
        .put("used_bytes", sub.downloadBytes)
        .put("data_limit_bytes", sub.limitBytes)
        .put("expire_unix", sub.expireUnix)
        .put("devices", sub.devices.size)
        .put("subscription_url", "https://gateway.service.example/sub/${sub.token}")

    private fun memberTag(region: Region) = "${region.flag}${region.name} 1"

    fun catalog(): JSONArray = JSONArray().put(JSONObject().put("id", "auto").put("kind", "auto").put("label", "Авто").put("flags", "⚡").put("is_default", true)).apply {
        for (r in regions) {
            put(JSONObject().put("id", "${r.entry}-${r.id}").put("kind", "region").put("label", r.name).put("flags", r.flag)
                .put("entry", r.entry).put("region_id", r.id).put("match_keywords", JSONArray().put(r.name.lowercase()))
                .put("status", "online").put("load", "low"))
        }
    }

    /** The sing-box config of an entry: its regions behind a `proxy` selector and an `auto` urltest group. */
    fun config(entry: String): JSONObject {
        val chosen = regions.filter { it.entry == entry }
        val outbounds = JSONArray()
            .put(JSONObject().put("type", "selector").put("tag", "proxy").put("outbounds", JSONArray().put("auto").apply { chosen.forEach { put(memberTag(it)) } }))
            .put(JSONObject().put("type", "urltest").put("tag", "auto").put("outbounds", JSONArray().apply { chosen.forEach { put(memberTag(it)) } }))
        for (r in chosen) {
            outbounds.put(JSONObject().put("type", r.type).put("tag", memberTag(r)).put("server", "${r.id}.nodes.service.example").put("server_port", 443))
        }
        outbounds.put(JSONObject().put("type", "direct").put("tag", "direct")).put(JSONObject().put("type", "block").put("tag", "block"))
        return JSONObject()
            .put("log", JSONObject().put("level", "info"))
            .put("dns", JSONObject()
                .put("servers", JSONArray()
                    .put(JSONObject().put("tag", "dns-remote").put("type", "https").put("server", "1.1.1.1").put("detour", "proxy"))
                    .put(JSONObject().put("tag", "dns-local").put("type", "local")))
                .put("final", "dns-remote"))
            .put("inbounds", JSONArray().put(JSONObject().put("type", "tun").put("tag", "tun-in").put("address", JSONArray().put("172.19.0.1/30"))))
            .put("outbounds", outbounds)
            .put("route", JSONObject()
                .put("rules", JSONArray()
                    .put(JSONObject().put("action", "sniff"))
                    .put(JSONObject().put("protocol", "dns").put("action", "hijack-dns")))
                .put("final", "proxy"))
    }

    fun keepReport(report: JSONObject): String {
        reports += report
        return "INC-%05d".format(reports.size)
    }

    companion object {
        const val CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
    }
}
