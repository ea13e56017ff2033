/*
 * Decides, without holding state, which single action the caller should take for a lifecycle
 * event, given the current status, whether locking is enabled and the current tunnel run id. The
 * caller applies the returned action. A second decision picks how to restore after process death.
 */
package io.nekohasekai.sfa.vapen

import io.nekohasekai.sfa.constant.Status

object PauseFsm {
    sealed interface Event {
        data class ScreenOff(val locked: Boolean) : Event
        data object UserPresent : Event
        data class SelectorReapplied(
            val selection: ConnectionSelection,
            val tunnelRun: Long,
            val resetReason: String? = null,
        ) : Event
        data object ReloadRequested : Event
        data object UserStop : Event
        data object Revoke : Event
        data object StartRequested : Event
    }

    enum class Action { None, Pause, Resume, FullStop, StartTunnel, Reload, RefreshStatus }

    /**
     * Checks the event first, then the status. tunnelRun is the caller's current run id, which is
     * matched against a reapply event's own run.
     */
    fun reduce(
        status: Status,
        lockEnabled: Boolean,
        event: Event,
        tunnelRun: Long,
    ): Action {
        return when (event) {
            is Event.ScreenOff -> {
                // Pausing needs all three conditions, so ScreenOff(locked = false) while Started
                // returns None.
                if (lockEnabled && event.locked && status == Status.Started) {
                    Action.Pause
                } else {
                    Action.None
                }
            }
            Event.UserPresent -> if (status == Status.Paused) Action.Resume else Action.None
            // Only a reapply from the current tunnel run refreshes the status
            is Event.SelectorReapplied -> if (status == Status.Started && event.tunnelRun == tunnelRun) {
                Action.RefreshStatus
            } else {
                Action.None
            }
            Event.ReloadRequested -> if (status == Status.Started) Action.Reload else Action.None
            Event.UserStop -> when (status) {
                // Any other status returns None, so a repeated stop does nothing.
                Status.Started, Status.Starting, Status.Paused -> Action.FullStop
                else -> Action.None
            }
            Event.Revoke -> when (status) {
                // Revoke forces a full stop from every status except Stopped.
                Status.Stopped -> Action.None
                else -> Action.FullStop
            }
            Event.StartRequested -> when (status) {
                // A start request while Paused resumes the existing session instead of starting a
                // tunnel.
                Status.Paused -> Action.Resume
                Status.Starting -> Action.StartTunnel
                else -> Action.None
            }
        }
    }

    enum class RestoreAction { StopSelf, StayPaused, ResumeNow }

    fun restoreAfterProcessDeath(alive: Boolean, wasPaused: Boolean): RestoreAction {
        // Liveness is checked before the paused flag, so alive = false with wasPaused = true still
        // gives StopSelf.
        if (!alive) return RestoreAction.StopSelf
        if (wasPaused) return RestoreAction.StayPaused
        return RestoreAction.ResumeNow
    }
}
