package io.nekohasekai.sfa.vapen

import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.ceil
import org.json.JSONException
import org.json.JSONObject

/**
 * Traffic / expiry stats for a bound subscription URL.
 *
 * Parses the `subscription-userinfo` response header. Format:
 *
 *   subscription-userinfo: upload=<bytes>; download=<bytes>; total=<bytes>; expire=<unix>
 *
 * `total` 0 or absent means unlimited; `expire` 0 means never.
 *
 * Also parses a subscription JSON object via [fromMeSubscription].
 */
data class SubscriptionStats(
    val status: String,
    val usedBytes: Long,
    val totalBytes: Long,
    val expireUnix: Long,
) {
    fun isExpired(): Boolean {
        return status.isNotBlank() && status != "active"
    }

    fun trafficFraction(): Float? {
        if (totalBytes <= 0L) return null
        return (usedBytes.toFloat() / totalBytes.toFloat()).coerceIn(0f, 1f)
    }

    /**
     * Days remaining until expire. Int.MAX_VALUE = permanent. 0 = expired today or past.
     */
    fun daysLeft(nowUnix: Long): Int {
        if (isExpired()) return 0
        if (expireUnix <= 0L) return Int.MAX_VALUE
        val seconds = expireUnix - nowUnix
        if (seconds <= 0L) return 0
        return ceil(seconds.toDouble() / ONE_DAY_SECONDS).toInt()
    }

    /**
     * Fraction of a `periodDays` window still remaining before the subscription's expiry,
     * clamped to [0, 1]. Permanent subscriptions (no expiry) read a full 1.
     */
    fun timeFraction(nowUnix: Long, periodDays: Int = 30): Float {
        if (expireUnix <= 0L) return 1f
        val remainingSeconds = (expireUnix - nowUnix).coerceAtLeast(0L)
        val total = periodDays.toLong() * ONE_DAY_SECONDS
        return (remainingSeconds.toFloat() / total.toFloat()).coerceIn(0f, 1f)
    }

    companion object {
        private const val ONE_DAY_SECONDS = 86_400.0

        fun fromUserinfoHeader(header: String?, nowUnix: Long): SubscriptionStats? {
            if (header.isNullOrBlank()) return null
            val map = header.split(';')
                .mapNotNull { part ->
                    val kv = part.trim().split('=', limit = 2)
                    if (kv.size != 2) null else kv[0].trim().lowercase() to kv[1].trim()
                }
                .toMap()
            if (map.isEmpty()) return null
            val upload = map["upload"]?.toLongOrNull() ?: 0L
            val download = map["download"]?.toLongOrNull() ?: 0L
            val total = map["total"]?.toLongOrNull() ?: 0L
            val expire = map["expire"]?.toLongOrNull() ?: 0L
            if (!map.containsKey("total") && !map.containsKey("expire") && !map.containsKey("download")) return null
            val status = if (expire in 1 until nowUnix) "expired" else "active"
            return SubscriptionStats(
                status = status,
                usedBytes = upload + download,
                totalBytes = total,
                expireUnix = expire,
            )
        }

        fun fetchUserinfoHeader(subUrl: String): String? {
            val url = URL(VapenContract.subscriptionUrl(subUrl, ""))
            val conn = url.openConnection() as HttpURLConnection
            // HEAD: `subscription-userinfo` is a response header, so don't pull the body.
            conn.requestMethod = "HEAD"
            conn.connectTimeout = SUBSCRIPTION_HEADER_TIMEOUT_MS
            conn.readTimeout = SUBSCRIPTION_HEADER_TIMEOUT_MS
            conn.setRequestProperty("User-Agent", "Vapen/Stats")
            return try {
                conn.responseCode
                conn.getHeaderField("subscription-userinfo")
            } catch (_: Exception) {
                null
            } finally {
                conn.disconnect()
            }
        }

        private const val SUBSCRIPTION_HEADER_TIMEOUT_MS = 10_000

        /**
         * Parse a subscription JSON object:
         *
         *   {"status":"active","expire_unix":...,"used_bytes":...,"data_limit_bytes":...}
         *
         * `status` drives `isExpired()` directly — anything except "active"/blank is
         * treated like expired without a date comparison.
         */
        @Throws(JSONException::class)
        fun fromMeSubscription(json: String): SubscriptionStats {
            val obj = JSONObject(json)
            return SubscriptionStats(
                status = obj.optString("status"),
                usedBytes = obj.optLong("used_bytes"),
                totalBytes = obj.optLong("data_limit_bytes"),
                expireUnix = obj.optLong("expire_unix"),
            )
        }
    }
}
