/*
 * Pins down how ChatJson parses chat replies. Missing required fields throw JSONException, and
 * absent or null optional fields take default values. detail returns an error message only when
 * that message is a string.
 */
package io.nekohasekai.sfa.vapen

import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class ChatJsonTest {
    private val json = ChatJson.INSTANCE

    @Test
    fun requiredFieldsThrow() {
        // Each input lacks a field the parser requires, so each one throws.
        assertThrows(JSONException::class.java) { json.msg("""{"conversation_id":1}""") }
        assertThrows(JSONException::class.java) { json.convList("""{"conversations":[{"id":1}]}""") }
        assertThrows(JSONException::class.java) { json.phoneStart("""{"deep_link":"x"}""") }
    }

    @Test
    fun optionalFieldsDefault() {
        assertEquals(ChatMsg(5, 1, "", "", false, "", null), json.msg("""{"id":5,"conversation_id":1}"""))
        // With only the nonce given, the other fields default to empty strings and the expiry to
        // 600.
        assertEquals(PhoneStart("n", "", "", 600), json.phoneStart("""{"nonce":"n"}"""))
        val list = json.convList("""{"conversations":[{"id":2,"kind":"support","last_message":null,"subtitle":null}]}""")
        // JSON nulls map to nulls, and missing counts and flags map to 0 and false.
        assertEquals(ChatConvList(listOf(ChatConv(2, "support", "", null, null, 0, false)), 0), list)
        assertEquals(ChatMe(null, "Ann", true), json.me("""{"phone":null,"display_name":"Ann","is_operator":true}"""))
        assertEquals(ChatMsgPage(emptyList(), false), json.msgPage("""{"messages":[]}"""))
    }

    @Test
    fun detailIsAStringOrNull() {
        assertEquals("blocked", json.detail("""{"detail":"blocked"}"""))
        // A detail that is an object gives null, and so does a body that is not JSON.
        assertNull(json.detail("""{"detail":{"a":1}}"""))
        assertNull(json.detail("<html>"))
    }
}
