package io.nekohasekai.sfa.vapen

import io.nekohasekai.sfa.constant.Status

/**
 * Inputs to the Vapen tunnel state machine:
 *  - app-level: [Connect], [Disconnect], [WatchdogFired], [ChangeEntry],
 *    [SeedDone]
 *  - service-level: [StatusChanged] forwarded from the service
 *
 * Pure data — no Android calls. Fed to [TunnelStateMachine.reduce].
 */
sealed interface TunnelEvent {

    /** User tapped power-on. */
    data object Connect : TunnelEvent

    /** User tapped power-off. Cancels any in-flight Starting sequence. */
    data object Disconnect : TunnelEvent

    /** User triggered the change-entry flow. */
    data object ChangeEntry : TunnelEvent

    /**
     * The service reported a status transition. The reducer cares
     * about Starting / Started / Stopped (and pending-cancel left-over paths).
     */
    data class StatusChanged(val status: Status) : TunnelEvent

    /** Seeding finished for the current entry. */
    data object SeedDone : TunnelEvent

    /** The watchdog timer elapsed without the tunnel coming up. */
    data object WatchdogFired : TunnelEvent
}
