/*
 * Runs a background loop that calls HealthCheck.runOnce, publishes the Result through state, waits
 * REPEAT_INTERVAL_MS and repeats. A null state means a check is pending or the monitor is stopped.
 * restart and stop each cancel the loop started by an earlier call before going on.
 */
package io.nekohasekai.sfa.vapen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

object HealthMonitor {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var job: Job? = null

    private val _state = MutableStateFlow<HealthCheck.Result?>(null)
    val state: StateFlow<HealthCheck.Result?> = _state

    fun restart() {
        job?.cancel()
        job = scope.launch {
            _state.value = null
            while (true) {
                val result = HealthCheck.runOnce()
                _state.value = result
                delay(HealthCheck.REPEAT_INTERVAL_MS)
                _state.value = null
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
        _state.value = null
    }
}
