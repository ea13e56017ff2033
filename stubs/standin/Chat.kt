// Stand-in for the app's chat server (part of StandInServer): conversations, messages, read marks,
// blocks, reports and phone verification, per account, in memory.
package standin

import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject

class Message(val id: Long, val conversationId: Long, val senderId: Long, val body: String, val createdAt: Instant, val clientId: String?)

class Conversation(val id: Long, val kind: String, val members: List<Long>) {
    val messages = mutableListOf<Message>()
    val readMarks = mutableMapOf<Long, Long>()
    val blockedBy = mutableSetOf<Long>()
    val reports = mutableListOf<Long>()
}

class PhoneCheck(val nonce: String, val accountId: Long, val expiresAt: Instant) {
    var status = "pending"
    var phone: String? = null
}

class ChatStore {
    val conversations = mutableListOf<Conversation>()
    val phoneChecks = mutableMapOf<String, PhoneCheck>()
    val createTimes = mutableMapOf<Long, MutableList<Instant>>()
    var nextConversationId = 1L
    var nextMessageId = 1L
}

class Chat(private val state: State, private val me: Account?) {
    private val store = state.chat
    private val account get() = me!!

    fun route(method: String, path: String, query: Map<String, String>, body: String): Reply {
        supportThread(account)
        val parts = path.trim('/').split('/')
        return when {
            method == "GET" && path == "/me" -> json(JSONObject().put("phone", account.phone ?: JSONObject.NULL)
                .put("display_name", account.displayName).put("is_operator", account.isOperator))
            method == "GET" && path == "/unread" -> json(JSONObject().put("unread_total", visible().sumOf(::unread)))
            method == "GET" && path == "/conversations" -> json(JSONObject()
                .put("conversations", JSONArray().apply { visible().forEach { put(convJson(it)) } })
                .put("unread_total", visible().sumOf(::unread)))
            method == "POST" && path == "/conversations" -> create(JSONObject(body).optString("phone"))
            method == "POST" && path == "/phone/start" -> startPhone(JSONObject(body.ifBlank { "{}" }))
            method == "GET" && parts.size == 3 && parts[0] == "phone" && parts[1] == "poll" -> poll(parts[2])
            method == "DELETE" && path == "/phone" -> { account.phone = null; json(JSONObject()) }
            parts.size == 3 && parts[0] == "conversations" -> {
                val conv = visible().firstOrNull { it.id == parts[1].toLongOrNull() } ?: return err(404, "not_found")
                when ("$method ${parts[2]}") {
                    "GET messages" -> page(conv, query["after_id"]?.toLong(), query["before_id"]?.toLong())
                    "POST messages" -> send(conv, JSONObject(body))
                    "POST read" -> { conv.readMarks[account.id] = maxOf(conv.readMarks[account.id] ?: 0, JSONObject(body).getLong("last_id")); json(JSONObject()) }
                    "POST block" -> { conv.blockedBy += account.id; json(JSONObject()) }
                    "DELETE block" -> { conv.blockedBy -= account.id; json(JSONObject()) }
                    "POST report" -> { conv.reports += account.id; json(JSONObject()) }
                    else -> err(404, "not found")
                }
            }
            else -> err(404, "not found")
        }
    }

    private fun json(o: Any) = Reply(200, o.toString(), mapOf("Content-Type" to "application/json"))
    private fun err(code: Int, detail: String) = Reply(code, JSONObject().put("detail", detail).toString(), mapOf("Content-Type" to "application/json"))

    private fun supportThread(owner: Account): Conversation =
        store.conversations.firstOrNull { it.kind == "support" && it.members == listOf(owner.id) }
            ?: Conversation(store.nextConversationId++, "support", listOf(owner.id)).also { store.conversations += it }

    /** Own support thread and direct chats; operators see every support thread. */
    private fun visible() = store.conversations.filter { account.id in it.members || (it.kind == "support" && account.isOperator) }

    private fun unread(conv: Conversation): Int {
        val mark = conv.readMarks[account.id] ?: 0
        return conv.messages.count { it.senderId != account.id && it.id > mark }
    }

    private fun accountById(id: Long) = state.accountsByEmail.values.first { it.id == id }

    private fun convJson(conv: Conversation): JSONObject {
        val other = conv.members.firstOrNull { it != account.id }?.let(::accountById)
        val (title, subtitle) = when {
            conv.kind == "support" && account.id in conv.members -> "Поддержка Vapen" to "Обычно отвечаем в течение часа"
            conv.kind == "support" -> accountById(conv.members[0]).displayName to accountById(conv.members[0]).email
            else -> (other?.displayName ?: "") to other?.phone
        }
        val last = conv.messages.lastOrNull()
        return JSONObject().put("id", conv.id).put("kind", conv.kind).put("title", title).put("subtitle", subtitle ?: JSONObject.NULL)
            .put("last_message", last?.let { JSONObject().put("id", it.id).put("body", it.body).put("created_at", it.createdAt.toString()).put("from_me", it.senderId == account.id) } ?: JSONObject.NULL)
            .put("unread", unread(conv)).put("blocked", account.id in conv.blockedBy)
    }

    private fun msgJson(m: Message) = JSONObject().put("id", m.id).put("conversation_id", m.conversationId).put("body", m.body)
        .put("created_at", m.createdAt.toString()).put("from_me", m.senderId == account.id)
        .put("sender_name", accountById(m.senderId).displayName).put("client_id", m.clientId ?: JSONObject.NULL)

    private fun page(conv: Conversation, after: Long?, before: Long?): Reply {
        val all = conv.messages
        val selected = when {
            after != null -> all.filter { it.id > after }.take(PAGE)
            before != null -> all.filter { it.id < before }.takeLast(PAGE)
            else -> all.takeLast(PAGE)
        }
        val hasMore = when {
            after != null -> all.count { it.id > after } > PAGE
            else -> selected.isNotEmpty() && all.first().id < selected.first().id
        }
        return json(JSONObject().put("messages", JSONArray().apply { selected.forEach { put(msgJson(it)) } }).put("has_more", hasMore))
    }

    private fun send(conv: Conversation, request: JSONObject): Reply {
        val clientId = request.optString("client_id").ifBlank { null }
        conv.messages.firstOrNull { clientId != null && it.clientId == clientId && it.senderId == account.id }?.let { return json(msgJson(it)) }
        if (conv.blockedBy.isNotEmpty()) return err(403, "blocked")
        if (conv.kind != "support" && account.phone == null) return err(403, "phone_required")
        val body = request.optString("body").trim()
        if (body.isEmpty()) return err(422, "empty")
        val message = Message(store.nextMessageId++, conv.id, account.id, body, Instant.now(), clientId)
        conv.messages += message
        conv.readMarks[account.id] = message.id
        return json(msgJson(message))
    }

    private fun normalizePhone(raw: String): String? {
        val digits = raw.filter(Char::isDigit)
        return if (raw.trim().startsWith("+") && digits.length in 10..15) "+$digits" else null
    }

    private fun create(rawPhone: String): Reply {
        val now = Instant.now()
        val recent = store.createTimes.getOrPut(account.id) { mutableListOf() }.apply { removeAll { it.isBefore(now.minusSeconds(60)) } }
        if (recent.size >= CREATES_PER_MINUTE) return err(429, "too_many_requests")
        recent += now
        val phone = normalizePhone(rawPhone) ?: return err(422, "invalid_phone")
        if (phone == account.phone) return err(400, "self")
        val other = state.accountsByEmail.values.firstOrNull { it.phone == phone } ?: return err(404, "not_found")
        val members = listOf(account.id, other.id)
        val conv = store.conversations.firstOrNull { it.kind == "direct" && it.members.toSet() == members.toSet() }
            ?: Conversation(store.nextConversationId++, "direct", members).also { store.conversations += it }
        return json(convJson(conv))
    }

    private fun startPhone(request: JSONObject): Reply {
        // A client may ask for a shorter window than the default ten minutes.
        val ttl = request.optLong("expires_in", PHONE_TTL_SECONDS).coerceIn(1, PHONE_TTL_SECONDS)
        val check = PhoneCheck(state.newToken(), account.id, Instant.now().plusSeconds(ttl))
        store.phoneChecks[check.nonce] = check
        return json(JSONObject().put("nonce", check.nonce).put("deep_link", "tg://resolve?domain=vapen_bot&start=${check.nonce}")
            .put("web_link", "https://api.example/chat/phone/confirm/${check.nonce}").put("expires_in", ttl))
    }

    private fun poll(nonce: String): Reply {
        val check = store.phoneChecks[nonce]?.takeIf { it.accountId == account.id } ?: return err(404, "not_found")
        if (check.status == "pending" && Instant.now().isAfter(check.expiresAt)) check.status = "expired"
        return json(JSONObject().put("status", check.status).put("phone", check.phone ?: JSONObject.NULL))
    }

    /** The person following the web link shares their phone; a phone linked to another account is a mismatch. */
    fun confirmPhone(nonce: String, rawPhone: String): Reply {
        val check = store.phoneChecks[nonce] ?: return err(404, "not_found")
        if (check.status != "pending") return err(409, check.status)
        if (Instant.now().isAfter(check.expiresAt)) {
            check.status = "expired"
            return err(410, "expired")
        }
        val phone = normalizePhone(rawPhone) ?: return err(422, "invalid_phone")
        val owner = accountById(check.accountId)
        if (state.accountsByEmail.values.any { it.phone == phone && it.id != owner.id }) {
            check.status = "mismatch"
            return err(409, "mismatch")
        }
        owner.phone = phone
        check.phone = phone
        check.status = "verified"
        return Reply(200, "Номер подтверждён", mapOf("Content-Type" to "text/plain; charset=utf-8"))
    }

    companion object {
        const val PAGE = 50
        const val CREATES_PER_MINUTE = 5
        const val PHONE_TTL_SECONDS = 600L
    }
}
