/*
 * Collects a recent tail of core log output and posts it, with device and settings fields, as JSON
 * to a diagnostics endpoint. send launches in the given scope, moves to the IO dispatcher, runs
 * collectLogs, then buildEnvelope, then the HTTP post, and hands an Ok or Error result to the
 * callback. collectLogs opens a log-type CommandClient whose handler fills a shared buffer and
 * completes a deferred on the first chunk or on a connection error. The client is disconnected
 * after waiting at most two seconds.
 */
package io.nekohasekai.sfa.vapen

import android.os.Build
import android.util.Log
import io.nekohasekai.libbox.LogEntry
import io.nekohasekai.libbox.OutboundGroup
import io.nekohasekai.libbox.StatusMessage
import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.R
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.utils.CommandClient
import io.nekohasekai.sfa.utils.HTTPClient
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Авто-диагностика: снимает хвост логов ядра (CommandClient Log)
 * и отправляет его POST-запросом на сервер диагностики. Секреты вырезаются [VapenContract.sanitize].
 */
class Diagnostics(private val scope: CoroutineScope) {

    /**
     * Ok holds the incident value from the server reply, or "—" when it is missing or blank. Error
     * holds the failure text.
     */
    sealed interface Result {
        data class Ok(val incident: String) : Result
        data class Error(val message: String) : Result
    }

    companion object {
        private const val TAG = "VapenDiag"
        private const val DIAG_URL = "https://reports.example/diag"
        private const val NETWORK_TIMEOUT_MS = 20_000L
        /** Хвост логов ограничен 60 КБ. */
        private const val MAX_LOG_CHARS = 60 * 1024
    }

    /**
     * Отправляет диагностику. [lastError] — последний локальный статус/причина
     * (или null). [onResult] вызывается в корутине, запущенной в [scope].
     */
    fun send(lastError: String?, onResult: (Result) -> Unit) {
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    val logs = collectLogs()
                    val body = buildEnvelope(lastError, logs)
                    // A null reply is turned into an IOException, so a timeout reaches the catch
                    // below and is reported as Error like any other failure.
                    val response = HTTPClient.postJsonOrNull(DIAG_URL, body, NETWORK_TIMEOUT_MS)
                        ?: throw IOException("тайм-аут отправки диагностики")
                    // A reply that is not valid JSON makes JSONObject throw, which also ends in
                    // Error.
                    val incident = JSONObject(response).optString("incident").ifBlank { "—" }
                    Result.Ok(incident)
                } catch (t: Throwable) {
                    Log.e(TAG, "send failed", t)
                    // Falls back to toString when the exception carries no message.
                    Result.Error(t.message ?: t.toString())
                }
            }
            // Runs after withContext returns, so it runs on the scope's own dispatcher, not on IO.
            onResult(result)
        }
    }

    private fun buildEnvelope(lastError: String?, logs: String): String {
        // Sanitizes before clipping, and takeLast keeps the newest end. A 100,000-char sanitized
        // log sends only its last 61,440 chars.
        val clipped = VapenContract.sanitize(logs).takeLast(MAX_LOG_CHARS)
        return JSONObject().apply {
            put("app_version", "1.0.6+11")
            put("platform", "android")
            put("device_model", Build.MANUFACTURER + " " + Build.MODEL)
            put("device_id", VapenDevice.id())
            put("entry", Settings.vapenEntry)
            put("region", Settings.vapenRegion)
            // When lastError is null, the "exception" key is left out entirely.
            if (lastError != null) put("exception", VapenContract.sanitize(lastError))
            put("logs", clipped)
        }.toString()
    }

    /**
     * Подключается к CommandClient(Log), ждёт первую порцию логов (или таймаут),
     * отключается. Логи ядра.
     */
    private suspend fun collectLogs(): String {
        val buffer = StringBuffer()
        val firstChunk = CompletableDeferred<Unit>()
        val client = CommandClient(
            scope,
            CommandClient.ConnectionType.Log,
            object : CommandClient.Handler {
                override fun updateStatus(status: StatusMessage) {}
                override fun updateGroups(groups: MutableList<OutboundGroup>) {}
                // Dropping buffered text here means only logs received after the last clear are
                // sent.
                override fun clearLogs() { buffer.setLength(0) }
                override fun appendLogs(messages: MutableList<LogEntry>) {
                    for (entry in messages) {
                        buffer.append(entry.message).append('\n')
                    }
                    // Later chunks keep appending until disconnect. Only the first chunk releases
                    // the wait.
                    if (!firstChunk.isCompleted) firstChunk.complete(Unit)
                }
                override fun onConnectionError(type: CommandClient.ConnectionErrorKind, message: String) {
                    // Ends the wait early on failure. The buffer may then be empty, which leads to
                    // the fallback text.
                    if (!firstChunk.isCompleted) firstChunk.complete(Unit)
                }
            },
        )
        client.connect()
        try {
            // Ждём первую порцию или таймаут.
            withTimeoutOrNull(2000L) { firstChunk.await() }
        } finally {
            // The finally block disconnects even if the wait is cancelled.
            client.disconnect()
        }
        // An empty or whitespace-only buffer is replaced by a localized "logs unavailable" string.
        return buffer.toString().ifBlank {
            Application.application.getString(R.string.vapen_diag_log_unavailable)
        }
    }
}
