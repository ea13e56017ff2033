/*
 * Table tests for PauseFsm.reduce, which maps a tunnel Status, a lock flag, an Event and the
 * current tunnel run number to one Action, and for restoreAfterProcessDeath. The helper defaults
 * the lock flag to true and the run to 1, so each case states only what differs.
 */
package io.nekohasekai.sfa.vapen

import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.vapen.PauseFsm.Action
import io.nekohasekai.sfa.vapen.PauseFsm.Event
import org.junit.Assert.assertEquals
import org.junit.Test

class PauseFsmTest {
    /**
     * The helper takes the event before the lock flag but passes them to reduce in the order
     * status, lock, event, run.
     */
    private fun reduce(status: Status, event: Event, lock: Boolean = true, run: Long = 1) =
        PauseFsm.reduce(status, lock, event, run)

    @Test
    fun screenOffPausesOnlyALockedStartedTunnelWithLockPauseOn() {
        // ScreenOff(true) pauses only a Started tunnel while the lock flag is set; the next three
        // lines each drop one of those conditions.
        assertEquals(Action.Pause, reduce(Status.Started, Event.ScreenOff(true)))
        assertEquals(Action.None, reduce(Status.Started, Event.ScreenOff(false)))
        assertEquals(Action.None, reduce(Status.Started, Event.ScreenOff(true), lock = false))
        assertEquals(Action.None, reduce(Status.Starting, Event.ScreenOff(true)))
    }

    @Test
    fun eachEventPerStatus() {
        // UserPresent resumes only from Paused.
        assertEquals(Action.Resume, reduce(Status.Paused, Event.UserPresent))
        assertEquals(Action.None, reduce(Status.Started, Event.UserPresent))
        // A reload is acted on only while Started.
        assertEquals(Action.Reload, reduce(Status.Started, Event.ReloadRequested))
        assertEquals(Action.None, reduce(Status.Paused, Event.ReloadRequested))
        // UserStop fully stops from Started, Starting or Paused, and does nothing once Stopped or
        // Stopping.
        for (s in listOf(Status.Started, Status.Starting, Status.Paused)) assertEquals(Action.FullStop, reduce(s, Event.UserStop))
        assertEquals(Action.None, reduce(Status.Stopped, Event.UserStop))
        assertEquals(Action.None, reduce(Status.Stopping, Event.UserStop))
        // Revoke still forces a full stop while Stopping, but not once Stopped.
        assertEquals(Action.FullStop, reduce(Status.Stopping, Event.Revoke))
        assertEquals(Action.None, reduce(Status.Stopped, Event.Revoke))
        // StartRequested resumes a Paused tunnel, starts one in Starting, and is ignored when
        // already Started.
        assertEquals(Action.Resume, reduce(Status.Paused, Event.StartRequested))
        assertEquals(Action.StartTunnel, reduce(Status.Starting, Event.StartRequested))
        assertEquals(Action.None, reduce(Status.Started, Event.StartRequested))
    }

    @Test
    fun onlyAReapplyOfTheCurrentRunRefreshes() {
        val reapplied = Event.SelectorReapplied(ConnectionSelection.AUTO, tunnelRun = 3)
        // A reapply refreshes only when its tunnelRun equals the current run and the status is
        // Started.
        assertEquals(Action.RefreshStatus, reduce(Status.Started, reapplied, run = 3))
        assertEquals(Action.None, reduce(Status.Started, reapplied, run = 4))
        assertEquals(Action.None, reduce(Status.Paused, reapplied, run = 3))
    }

    @Test
    fun restoreAfterProcessDeath() {
        // A false first argument stops the service whatever the second is; with true, the second
        // chooses between staying paused and resuming.
        assertEquals(PauseFsm.RestoreAction.StopSelf, PauseFsm.restoreAfterProcessDeath(false, true))
        assertEquals(PauseFsm.RestoreAction.StayPaused, PauseFsm.restoreAfterProcessDeath(true, true))
        assertEquals(PauseFsm.RestoreAction.ResumeNow, PauseFsm.restoreAfterProcessDeath(true, false))
    }
}
