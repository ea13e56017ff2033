/*
 * Checks APIHostFallback.fetch against fake attempts. Each attempt receives a candidate URL and a
 * timeout, and it either returns a result or throws. A client error ends the search at the first
 * host, while server errors and non-JSON replies move on to the next candidate, which keeps the
 * same path and query. The injected clock shows how one time budget is split across the tries.
 */
package io.nekohasekai.sfa.vapen

import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class APIHostFallbackTest {
    private val url = "https://service.example/api/x?q=1"

    @Test
    fun clientErrorStopsAtOnce() {
        val tried = mutableListOf<String>()
        assertThrows(APIHostFallback.ClientResponseException::class.java) {
            runBlocking {
                // A 404 raises ClientResponseException after a single try, and tried shows that
                // the first candidate keeps the path and query but swaps the host.
                APIHostFallback.fetch<String>(url, 60_000) { u, _ -> tried += u; APIHostFallback.Attempt.HttpStatus(404) }
            }
        }
        assertEquals(listOf("https://rf.mirror.example/api/x?q=1"), tried)
    }

    @Test
    fun serverErrorsAndNonJsonTryTheNextHost() = runBlocking {
        val tried = mutableListOf<String>()
        val value = APIHostFallback.fetch(url, 60_000) { u, _ ->
            tried += u
            when (tried.size) {
                1 -> APIHostFallback.Attempt.HttpStatus(502)
                2 -> APIHostFallback.Attempt.NotJson
                else -> APIHostFallback.Attempt.Success("ok")
            }
        }
        assertEquals("ok", value)
        // Every candidate was tried in order, each with the original path and query appended, and
        // urlsFor returns a URL on an unlisted host as its only entry.
        assertEquals(APIHostFallback.candidates.map { "$it/api/x?q=1" }, tried)
        assertEquals(listOf("https://other.example/a"), APIHostFallback.urlsFor("https://other.example/a"))
    }

    @Test
    fun theTimeBudgetIsShared() {
        var now = 0L
        val timeouts = mutableListOf<Long>()
        val e = assertThrows(IOException::class.java) {
            runBlocking {
                // The fake clock starts at 0, and each failed try moves it forward 20 seconds
                // against a 30-second budget.
                APIHostFallback.fetch<String>(url, 30_000, nowMillis = { now }) { _, timeout ->
                    timeouts += timeout
                    now += 20_000
                    throw IOException("down")
                }
            }
        }
        assertEquals("down", e.message)
        // The first try gets 15_000 of the 30_000 budget. After 20_000 pass, the second try gets
        // the remaining 10_000. With nothing left, no third try runs and the last IOException is
        // thrown.
        assertEquals(listOf(15_000L, 10_000L), timeouts)
    }
}
