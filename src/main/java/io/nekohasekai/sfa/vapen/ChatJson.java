/*
 * Turns chat API response bodies into chat model objects using org.json. Each public parser that
 * takes a String builds a JSONObject. The list parsers loop over their arrays and hand each
 * element to conv or msg, which take a JSONObject and declare JSONException. Required fields use
 * get* and throw when absent, while other fields use opt* defaults of empty text, 0 or false.
 * stringOrNull turns a missing key or a JSON null into Java null. In the methods without a throws
 * clause, a JSONException escapes unchanged through sneakyThrow; detail is the exception and
 * returns null on any failure.
 */
package io.nekohasekai.sfa.vapen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatJson {
    public static final ChatJson INSTANCE = new ChatJson();

    private ChatJson() {
    }

    public final PhoneStart phoneStart(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // nonce is required, so a body without it throws; expires_in falls back to 600 when
            // the key is missing.
            return new PhoneStart(
                    json.getString("nonce"),
                    json.optString("deep_link"),
                    json.optString("web_link"),
                    json.optInt("expires_in", 600));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final PhonePoll phonePoll(String body) {
        try {
            JSONObject json = new JSONObject(body);
            return new PhonePoll(
                    json.getString("status"),
                    stringOrNull(json, "phone"));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final ChatMe me(String body) {
        try {
            JSONObject json = new JSONObject(body);
            return new ChatMe(stringOrNull(json, "phone"), stringOrNull(json, "display_name"),
                    json.optBoolean("is_operator"));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final ChatConvList convList(String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONArray array = json.getJSONArray("conversations");
            List<ChatConv> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(conv(array.getJSONObject(i)));
            }
            // unread_total is optional and reads as 0 when absent.
            return new ChatConvList(list, json.optInt("unread_total"));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final ChatConv conv(String body) throws JSONException {
        return conv(new JSONObject(body));
    }

    public final ChatConv conv(JSONObject o) throws JSONException {
        long id = o.getLong("id");
        String kind = o.getString("kind");
        String title = o.optString("title");
        String subtitle = stringOrNull(o, "subtitle");
        ChatLastMessage chatLastMessage = null;
        // isNull is true for both an absent key and an explicit JSON null, so either case leaves
        // chatLastMessage null; any other value must be an object, or getJSONObject throws.
        if (!o.isNull("last_message")) {
            JSONObject last = o.getJSONObject("last_message");
            chatLastMessage = new ChatLastMessage(last.getLong("id"),
                    last.optString("body"),
                    last.optString("created_at"),
                    last.optBoolean("from_me"));
        }
        // id and kind are the only required fields of a conversation; unread defaults to 0 and
        // blocked to false.
        return new ChatConv(id, kind, title, subtitle, chatLastMessage, o.optInt("unread"),
                o.optBoolean("blocked"));
    }

    public final ChatMsgPage msgPage(String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONArray array = json.getJSONArray("messages");
            List<ChatMsg> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(msg(array.getJSONObject(i)));
            }
            return new ChatMsgPage(list, json.optBoolean("has_more"));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final ChatMsg msg(String body) throws JSONException {
        return msg(new JSONObject(body));
    }

    public final ChatMsg msg(JSONObject o) throws JSONException {
        return new ChatMsg(o.getLong("id"), o.getLong("conversation_id"),
                o.optString("body"),
                o.optString("created_at"),
                o.optBoolean("from_me"),
                o.optString("sender_name"),
                stringOrNull(o, "client_id"));
    }

    /**
     * Reads only the unread total, 0 when the key is missing; a body that is not a JSON object
     * throws the JSONException unchecked.
     */
    public final int unreadTotal(String body) {
        try {
            return new JSONObject(body).optInt("unread_total");
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Catches every Throwable, so a malformed body yields null rather than an exception; a detail
     * that is a number or an object also gives null, because only String values are returned.
     */
    public final String detail(String body) {
        try {
            Object value = new JSONObject(body).opt("detail");
            if (value instanceof String) {
                return (String) value;
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Unlike optString, this keeps absent and null apart from empty text, so callers can test for
     * null.
     */
    private String stringOrNull(JSONObject o, String key) {
        if (o.isNull(key)) {
            return null;
        }
        return o.optString(key);
    }

    // Lets a checked exception escape from methods that declare no throws clause.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast targets an erased type variable, so no check runs and the original exception is
        // thrown as is; the RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }
}
