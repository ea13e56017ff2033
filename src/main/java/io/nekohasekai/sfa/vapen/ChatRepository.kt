/*
 * Maps chat and phone-linking operations onto HTTP requests under one base URL. Each public method
 * builds a path and an optional JSON body and passes them to the private call. Most methods then
 * hand the returned body text to ChatJson.INSTANCE, which turns it into a typed result. call reads
 * the token from the injected jwt lambda and sends through the injected transport, so either one
 * can be replaced, for example in tests.
 */
package io.nekohasekai.sfa.vapen

import io.nekohasekai.sfa.database.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Thin client for the chat API. Passes the stored JWT with every request,
 * goes through the fallback-host HTTP transport by default, and throws
 * ChatApiException on non-2xx responses.
 */
class ChatRepository(
    private val jwt: suspend () -> String = { withContext(Dispatchers.IO) { Settings.vapenJwt } },
    private val transport: suspend (method: String, url: String, body: String?, token: String) -> ApiHttp.Response =
        { m, u, b, t -> ApiHttp.requestWithHostFallback(m, u, b, t) },
) {

    private suspend fun call(method: String, path: String, body: JSONObject? = null): String {
        // The token is read anew on every request; nothing here caches it.
        val token = jwt()
        // A blank token fails with code 401 before the transport is invoked, so no request goes
        // out.
        if (token.isBlank()) throw ChatApiException(401, null)
        // POST requests without a body send an empty JSON object.
        val resp = transport(method, "https://api.example/chat$path", body?.toString() ?: if (method == "POST") "{}" else null, token)
        if (resp.code !in 200..299) {
            // The exception carries the status code and whatever detail ChatJson extracts from the
            // error body.
            throw ChatApiException(resp.code, ChatJson.INSTANCE.detail(resp.body))
        }
        return resp.body
    }

    suspend fun me(): ChatMe = ChatJson.INSTANCE.me(call("GET", "/me"))
    suspend fun unread(): Int = ChatJson.INSTANCE.unreadTotal(call("GET", "/unread"))
    suspend fun conversations(): ChatConvList = ChatJson.INSTANCE.convList(call("GET", "/conversations"))
    suspend fun createConversation(phone: String): ChatConv =
        ChatJson.INSTANCE.conv(call("POST", "/conversations", JSONObject().put("phone", phone)))

    suspend fun messages(convId: Long, after: Long? = null, before: Long? = null): ChatMsgPage {
        // Only non-null ids become query parameters, so after=5 with before=null gives
        // "?after_id=5", and both together give "?after_id=5&before_id=9".
        val q = listOfNotNull(after?.let { "after_id=$it" }, before?.let { "before_id=$it" })
            .joinToString("&")
        val path = if (q.isEmpty()) "/conversations/$convId/messages" else "/conversations/$convId/messages?$q"
        return ChatJson.INSTANCE.msgPage(call("GET", path))
    }

    suspend fun send(convId: Long, body: String, clientId: String): ChatMsg =
        ChatJson.INSTANCE.msg(call("POST", "/conversations/$convId/messages", JSONObject().put("body", body).put("client_id", clientId)))

    // Only the status matters here; the response body is discarded.
    suspend fun markRead(convId: Long, lastReadId: Long) {
        call("POST", "/conversations/$convId/read", JSONObject().put("last_id", lastReadId))
    }

    suspend fun setBlocked(convId: Long, block: Boolean) {
        // block=true sends POST and false sends DELETE to the same path; the DELETE goes with a
        // null body, while the POST gets the empty JSON object.
        call(if (block) "POST" else "DELETE", "/conversations/$convId/block")
    }

    suspend fun report(convId: Long) {
        call("POST", "/conversations/$convId/report")
    }

    // Phone linking
    suspend fun startPhone(): PhoneStart = ChatJson.INSTANCE.phoneStart(call("POST", "/phone/start"))
    suspend fun pollPhone(pollId: String): PhonePoll = ChatJson.INSTANCE.phonePoll(call("GET", "/phone/poll/$pollId"))
    suspend fun unlinkPhone() {
        call("DELETE", "/phone")
    }
}
