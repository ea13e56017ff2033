package io.nekohasekai.sfa.utils

import io.nekohasekai.sfa.vapen.APIHostFallback
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL

/**
 * Plain HttpURLConnection requests. A timeout gives null; a 4xx answer throws
 * [APIHostFallback.ClientResponseException] and any other non-2xx answer an [IOException], so the
 * host fallback can tell them apart.
 */
object HTTPClient {

    fun getStringOrNull(url: String, timeout: Long, headers: Map<String, String> = emptyMap()): String? =
        request("GET", url, null, timeout, headers)

    fun postJsonOrNull(url: String, body: String, timeout: Long): String? =
        request("POST", url, body, timeout, mapOf("Content-Type" to "application/json"))

    private fun request(method: String, url: String, body: String?, timeout: Long, headers: Map<String, String>): String? {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.connectTimeout = timeout.toInt()
        conn.readTimeout = timeout.toInt()
        conn.setRequestProperty("User-Agent", "Vapen/Android")
        headers.forEach(conn::setRequestProperty)
        return try {
            if (body != null) {
                conn.doOutput = true
                conn.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = conn.responseCode
            when (code) {
                in 200..299 -> conn.inputStream.bufferedReader().use { it.readText() }
                in 400..499 -> throw APIHostFallback.ClientResponseException(code)
                else -> throw IOException("сервер ответил HTTP $code")
            }
        } catch (_: SocketTimeoutException) {
            null
        } finally {
            conn.disconnect()
        }
    }
}
