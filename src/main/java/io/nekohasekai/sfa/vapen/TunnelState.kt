package io.nekohasekai.sfa.vapen

import io.nekohasekai.sfa.constant.Status

/**
 * Tunnel state consumed by UI / VM. Pure data, Android-free.
 *
 * @property status   underlying service status
 * @property seeding  transient seeding spinner. Cleared by [TunnelEvent.SeedDone].
 * @property pendingCancel user hit Disconnect while [status]=Starting. When the
 *                    service reports [Status.Started] later we fire
 *                    [TunnelEffect.Stop] to complete the cancel.
 * @property watchdogArmed a watchdog timer is live for the current connect.
 * @property watchdogFired timer elapsed; UI should show the stuck-state banner.
 */
data class TunnelState(
    val status: Status = Status.Stopped,
    val seeding: Boolean = false,
    val pendingCancel: Boolean = false,
    val watchdogArmed: Boolean = false,
    val watchdogFired: Boolean = false,
)
