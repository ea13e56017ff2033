/*
 * Starts a CommandServer with a one-outbound config, logs an error that contains a subscription
 * token, and sends a diagnostics report. The report is read back by its incident id to check that
 * tokens are masked both in the exception text and in the engine logs.
 */
package io.nekohasekai.sfa.vapen

import androidx.test.ext.junit.runners.AndroidJUnit4
import io.nekohasekai.libbox.CommandServer
import io.nekohasekai.libbox.CommandServerHandler
import io.nekohasekai.libbox.OverrideOptions
import io.nekohasekai.libbox.PlatformInterface
import io.nekohasekai.libbox.SystemProxyStatus
import io.nekohasekai.sfa.TestSupport
import io.nekohasekai.sfa.utils.HTTPClient
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DiagnosticsTest {
    /**
     * Diagnostics.send reports through a callback; the deferred turns that into a value
     * runBlocking can wait for.
     */
    private fun send(lastError: String): Diagnostics.Result = runBlocking {
        val result = CompletableDeferred<Diagnostics.Result>()
        Diagnostics(CoroutineScope(Dispatchers.IO)).send(lastError) { result.complete(it) }
        result.await()
    }

    @Test
    fun engineLogsAreMaskedAndPosted() {
        TestSupport.withoutRoomInvalidationService()
        TestSupport.awaitStandIn()
        val engine = CommandServer(object : CommandServerHandler {
            override fun serviceStop() = Unit
            override fun serviceReload() = Unit
            override fun getSystemProxyStatus() = SystemProxyStatus()
            override fun setSystemProxyEnabled(enabled: Boolean) = Unit
            override fun writeDebugMessage(message: String?) = Unit
            override fun triggerNativeCrash() = Unit
            override fun connectSSHAgent() = -1
        }, object : PlatformInterface {})
        // start registers this server as the running one, which command clients of the process
        // reach; it throws if another server is still registered.
        engine.start()
        engine.startOrReloadService("""{"outbounds":[{"type":"direct","tag":"direct"}]}""", OverrideOptions())
        // setError adds an error log line, here one that holds a subscription token.
        engine.setError("fetch https://gateway.service.example/sub/secret-token/sing_box: timeout")
        val ok = send("HTTP 500 from https://edge.service.example/sub/other-secret/sing_box") as Diagnostics.Result.Ok
        // Closing clears the running server so a later test can start its own; the report has
        // already been sent by then.
        engine.close()
        val report = JSONObject(HTTPClient.getStringOrNull("https://reports.example/diag/${ok.incident}", 10_000)!!)
        assertEquals("HTTP 500 from https://edge.service.example/sub/***/sing_box", report.getString("exception"))
        val logs = report.getString("logs")
        // The log must hold the start line from startOrReloadService and the masked path, and no
        // raw token anywhere.
        assertTrue(logs.contains("service started") && logs.contains("/sub/***/sing_box") && !logs.contains("secret"))
        // A report the server refuses comes back as an error.
        assertTrue(send("x".repeat(300_000)) is Diagnostics.Result.Error)
    }
}
