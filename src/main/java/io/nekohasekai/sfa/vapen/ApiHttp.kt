package io.nekohasekai.sfa.vapen

import io.nekohasekai.sfa.utils.HTTPClient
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

    suspend fun requestWithHostFallback(method: String, url: String, body: String?, token: String?): Response {
        val headers = buildMap {
            put("Accept", "application/json")
            if (token != null) put("Authorization", "Bearer $token")
            if (body != null) put("Content-Type", "application/json")
        }
        return APIHostFallback.fetch(url, BUDGET_MS) { candidate, timeout ->
            val response = withContext(Dispatchers.IO) { HTTPClient.exchange(method, candidate, body, timeout, headers) }
            if (response.code >= 500) APIHostFallback.Attempt.HttpStatus(response.code)
            else APIHostFallback.Attempt.Success(response)
        }
    }
}
