package io.nekohasekai.sfa.vapen

import io.nekohasekai.sfa.constant.Status

/**
 * Pure reducer for Vapen tunnel lifecycle. No coroutines, no Android — every
 * decision is data-in → data-out.
 *
 * Contract enforced:
 *  - [TunnelEffect.Start] only emits after [TunnelState.seeding] is false.
 *  - [TunnelEffect.Stop] only emits when the tunnel is actually live, OR when
 *    a pending-cancel has just observed [Status.Started], OR when the watchdog
 *    fires during a pending-cancel Starting.
 *  - A Starting → Started transition is a render-only event; we never fire Stop on
 *    un-cancelled Starting transitions.
 */
object TunnelStateMachine {

    fun reduce(state: TunnelState, event: TunnelEvent): Pair<TunnelState, List<TunnelEffect>> =
        when (event) {
            TunnelEvent.Connect -> onConnect(state)
            TunnelEvent.Disconnect -> onDisconnect(state)
            TunnelEvent.ChangeEntry -> onChangeEntry(state)
            TunnelEvent.SeedDone -> onSeedDone(state)
            is TunnelEvent.StatusChanged -> onStatusChanged(state, event.status)
            TunnelEvent.WatchdogFired -> onWatchdogFired(state)
        }

    private fun onConnect(state: TunnelState): Pair<TunnelState, List<TunnelEffect>> {
        if (state.seeding) {
            // Already seeding; keep spinning. User tapping Connect twice is a no-op.
            return state to listOf(TunnelEffect.Render.INSTANCE)
        }
        // Connect again drops a cancel still pending from a Disconnect during Starting.
        return state.copy(pendingCancel = false) to listOf(TunnelEffect.Start.INSTANCE)
    }

    private fun onDisconnect(state: TunnelState): Pair<TunnelState, List<TunnelEffect>> = when (state.status) {
        Status.Stopped -> state to emptyList()
        Status.Started -> state to listOf(TunnelEffect.Stop.INSTANCE)
        Status.Stopping -> state.copy(pendingCancel = true) to listOf(TunnelEffect.Render.INSTANCE)
        Status.Starting -> if (state.pendingCancel) {
            // Already asked to cancel; spinner is the source of truth.
            state to emptyList()
        } else {
            state.copy(
                pendingCancel = true,
                watchdogArmed = true,
                watchdogFired = false,
            ) to listOf(TunnelEffect.ArmWatchdog.INSTANCE, TunnelEffect.Render.INSTANCE)
        }
        Status.Paused -> state to emptyList()
    }

    private fun onChangeEntry(state: TunnelState): Pair<TunnelState, List<TunnelEffect>> {
        if (state.seeding) return state to emptyList()
        val next = state.copy(
            seeding = true,
            // Changing entry while Started or Starting drops any pending cancel.
            pendingCancel = if (state.status == Status.Started || state.status == Status.Starting) {
                false
            } else {
                state.pendingCancel
            },
        )
        return next to listOf(TunnelEffect.Render.INSTANCE)
    }

    private fun onSeedDone(state: TunnelState): Pair<TunnelState, List<TunnelEffect>> {
        // Seed done always clears the spinner.
        val next = state.copy(seeding = false)
        return next to listOf(TunnelEffect.Render.INSTANCE)
    }

    private fun onStatusChanged(
        state: TunnelState,
        status: Status,
    ): Pair<TunnelState, List<TunnelEffect>> {
        var next = state.copy(status = status)
        // Any service report other than Starting disarms the watchdog.
        if (status != Status.Starting) {
            next = next.copy(watchdogArmed = false)
        }

        val effects = mutableListOf<TunnelEffect>()
        when (status) {
            Status.Started -> {
                if (next.pendingCancel) {
                    // Disconnect-while-Starting completing. Render first so the UI
                    // gets a final refresh, then Stop.
                    effects += TunnelEffect.Render.INSTANCE
                    effects += TunnelEffect.Stop.INSTANCE
                    return next to effects
                }
            }
            Status.Stopped -> {
                if (next.pendingCancel) {
                    next = next.copy(pendingCancel = false, watchdogFired = false)
                }
            }
            else -> Unit
        }
        effects += TunnelEffect.Render.INSTANCE
        return next to effects
    }

    private fun onWatchdogFired(state: TunnelState): Pair<TunnelState, List<TunnelEffect>> {
        // Only counts if we're still in a pending-cancel + Starting combo.
        if (!state.pendingCancel || state.status != Status.Starting) {
            return state to emptyList()
        }
        val next = state.copy(
            watchdogArmed = false,
            watchdogFired = true,
        )
        return next to listOf(TunnelEffect.Stop.INSTANCE, TunnelEffect.Render.INSTANCE)
    }
}
