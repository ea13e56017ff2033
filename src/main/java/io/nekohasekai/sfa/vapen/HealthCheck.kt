/*
 * Probes a list of URLs in parallel with HEAD requests and turns the counts into a three-way
 * verdict. runOnce hands each URL to httpReachable on the IO dispatcher and folds the Booleans
 * into a Result, which verdict classifies using majority.
 */
package io.nekohasekai.sfa.vapen

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Majority-of-N reachability check over a fixed set of probe URLs.
 *
 *  - Most probes blocked: unhealthy.
 *  - At least one probe reachable: healthy.
 *  - Otherwise: still checking.
 */
object HealthCheck {
    val PROBE_URLS = listOf(
        "https://www.youtube.com/generate_204",
        "https://www.instagram.com/",
        "https://www.facebook.com/",
        "https://x.com/",
        "https://discord.com/",
    )

    /**
     * Strict majority: 5 probes give 3, 4 give 3, and 0 gives 1.
     */
    fun majority(total: Int): Int = total / 2 + 1

    const val PROBE_TIMEOUT_MS = 3000L
    const val REPEAT_INTERVAL_MS = 3600000L

    enum class Verdict { Checking, Healthy, Unhealthy }

    data class Result(
        val reachable: Int,
        val blocked: Int,
        val total: Int,
    )

    fun verdict(result: Result): Verdict {
        return when {
            // This branch is checked first, so 2 reachable and 3 blocked out of 5 still yields
            // Unhealthy; with total 0 no branch matches until Checking.
            result.blocked >= majority(result.total) -> Verdict.Unhealthy
            result.reachable >= 1 -> Verdict.Healthy
            else -> Verdict.Checking
        }
    }

    private fun httpReachable(url: String): Boolean {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.requestMethod = "HEAD"
        conn.connectTimeout = PROBE_TIMEOUT_MS.toInt()
        conn.readTimeout = PROBE_TIMEOUT_MS.toInt()
        // A redirect response already shows that the host answered, so no second request is made.
        conn.instanceFollowRedirects = false
        conn.setRequestProperty("User-Agent", "Vapen/HealthCheck")
        return try {
            // Any HTTP response means the host answered.
            val code = conn.responseCode
            // HttpURLConnection reports -1 when the reply is not valid HTTP, and that counts as
            // unreachable.
            code >= 100
        } finally {
            conn.disconnect()
        }
    }

    suspend fun runOnce(urls: List<String> = PROBE_URLS): Result = withContext(Dispatchers.IO) {
        val results = urls.map { url ->
            async {
                withTimeoutOrNull(PROBE_TIMEOUT_MS) {
                    // Exceptions and timeouts both map to false, so each URL lands in exactly one
                    // of the two counts.
                    runCatching { httpReachable(url) }.getOrDefault(false)
                } ?: false
            }
        }.awaitAll()

        val reachable = results.count { it }
        Result(reachable, results.size - reachable, results.size)
    }
}
