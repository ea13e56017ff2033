package io.nekohasekai.sfa.utils

import io.nekohasekai.sfa.vapen.APIHostFallback
import io.nekohasekai.sfa.vapen.ApiHttp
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
        val response = try {
            exchange(method, url, body, timeout, headers + ("User-Agent" to "Vapen/Android"))
        } catch (_: SocketTimeoutException) {
            return null
        }
        return when (response.code) {
            in 200..299 -> response.body
            in 400..499 -> throw APIHostFallback.ClientResponseException(response.code)
            else -> throw IOException("сервер ответил HTTP ${response.code}")
        }
    }

    /** One request: the answer's status and body (the error body for 4xx and 5xx), whatever the status. */
    fun exchange(method: String, url: String, body: String?, timeout: Long, headers: Map<String, String>): ApiHttp.Response {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.connectTimeout = timeout.toInt()
        conn.readTimeout = timeout.toInt()
        headers.forEach(conn::setRequestProperty)
        try {
            if (body != null) {
                conn.doOutput = true
                conn.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = conn.responseCode
            val stream = if (code >= 400) conn.errorStream else conn.inputStream
            return ApiHttp.Response(code, stream?.bufferedReader()?.use { it.readText() } ?: "")
        } finally {
            conn.disconnect()
        }
    }
}
