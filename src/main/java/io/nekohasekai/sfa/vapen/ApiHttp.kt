package io.nekohasekai.sfa.vapen

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * JSON requests to the app's API. Every answer below 500 comes back as a [Response] for the caller
 * to read; 5xx and transport failures go on to the next host of [APIHostFallback].
 */
object ApiHttp {
    private const val BUDGET_MS = 30_000L

    data class Response(val code: Int, val body: String)

    suspend fun postJson(url: String, body: String): Response = requestWithHostFallback("POST", url, body, null)

    suspend fun getWithHostFallback(url: String, token: String): Response = requestWithHostFallback("GET", url, null, token)

    suspend fun requestWithHostFallback(method: String, url: String, body: String?, token: String?): Response =
        APIHostFallback.fetch(url, BUDGET_MS) { candidate, timeout ->
            val response = withContext(Dispatchers.IO) { request(method, candidate, body, token, timeout.toInt()) }
            if (response.code >= 500) APIHostFallback.Attempt.HttpStatus(response.code)
            else APIHostFallback.Attempt.Success(response)
        }

    private fun request(method: String, url: String, body: String?, token: String?, timeout: Int): Response {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.connectTimeout = timeout
        conn.readTimeout = timeout
        conn.setRequestProperty("Accept", "application/json")
        if (token != null) conn.setRequestProperty("Authorization", "Bearer $token")
        try {
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")
                conn.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = conn.responseCode
            val stream = if (code >= 400) conn.errorStream else conn.inputStream
            return Response(code, stream?.bufferedReader()?.use { it.readText() } ?: "")
        } finally {
            conn.disconnect()
        }
    }
}
