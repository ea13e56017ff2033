package io.nekohasekai.sfa

import io.nekohasekai.sfa.vapen.HealthCheck
import kotlinx.coroutines.flow.FlowCollector

internal class HealthCheckCollector(private val activity: MainActivity) :
  FlowCollector<HealthCheck.Result> {
  override suspend fun emit(value: HealthCheck.Result) {
    // Each emitted result replaces only health; other ui fields carry over.
    activity.ui = activity.ui.copy(health = value)
  }
}
