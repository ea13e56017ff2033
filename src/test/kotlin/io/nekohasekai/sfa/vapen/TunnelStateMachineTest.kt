/*
 * Tests TunnelStateMachine.reduce, which takes a TunnelState and a TunnelEvent and returns the
 * next state paired with a list of effects. A Disconnect during Starting is held as a pending
 * cancel with a watchdog and is carried out once the service reports Started. Connect or
 * ChangeEntry drops it first; if the watchdog fires, it forces the stop.
 */
package io.nekohasekai.sfa.vapen

import io.nekohasekai.sfa.constant.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TunnelStateMachineTest {
    private val render = TunnelEffect.Render.INSTANCE
    private val stop = TunnelEffect.Stop.INSTANCE

    @Test
    fun connectStartsOnlyWhenNotSeeding() {
        // While seeding, Connect only re-renders; otherwise it starts the tunnel.
        assertEquals(listOf(render), TunnelStateMachine.reduce(TunnelState(seeding = true), TunnelEvent.Connect).second)
        assertEquals(listOf(TunnelEffect.Start.INSTANCE), TunnelStateMachine.reduce(TunnelState(), TunnelEvent.Connect).second)
    }

    @Test
    fun disconnectWhileStartingArmsTheWatchdogOnce() {
        // A Disconnect during Starting cannot stop yet, so it marks a pending cancel and arms the
        // watchdog.
        val (armed, effects) = TunnelStateMachine.reduce(TunnelState(Status.Starting), TunnelEvent.Disconnect)
        assertTrue(armed.pendingCancel && armed.watchdogArmed)
        assertEquals(listOf(TunnelEffect.ArmWatchdog.INSTANCE, render), effects)
        // A second Disconnect while already armed adds no effects.
        assertEquals(emptyList<TunnelEffect>(), TunnelStateMachine.reduce(armed, TunnelEvent.Disconnect).second)
        // The cancel completes when the service reports Started.
        val (started, done) = TunnelStateMachine.reduce(armed, TunnelEvent.StatusChanged(Status.Started))
        // On Started the pending cancel is carried out, render before stop, and the watchdog is
        // disarmed.
        assertEquals(listOf(render, stop), done)
        assertEquals(false, started.watchdogArmed)
        // Stopped clears the pending cancel.
        val stopped = TunnelStateMachine.reduce(started, TunnelEvent.StatusChanged(Status.Stopped)).first
        assertEquals(false, stopped.pendingCancel)
        // Connect again before Started keeps the new connection.
        val reconnected = TunnelStateMachine.reduce(armed, TunnelEvent.Connect).first
        assertEquals(listOf(render), TunnelStateMachine.reduce(reconnected, TunnelEvent.StatusChanged(Status.Started)).second)
    }

    @Test
    fun watchdogFiresOnlyInPendingCancelStarting() {
        val (fired, effects) = TunnelStateMachine.reduce(
            TunnelState(Status.Starting, pendingCancel = true, watchdogArmed = true), TunnelEvent.WatchdogFired)
        // A watchdog firing stops first and then renders, the reverse of the order on Started.
        assertEquals(listOf(stop, render), effects)
        assertTrue(fired.watchdogFired && !fired.watchdogArmed)
        // Without a pending cancel, or once Started, the watchdog event does nothing.
        assertEquals(emptyList<TunnelEffect>(), TunnelStateMachine.reduce(TunnelState(Status.Starting), TunnelEvent.WatchdogFired).second)
        assertEquals(emptyList<TunnelEffect>(), TunnelStateMachine.reduce(TunnelState(Status.Started, pendingCancel = true), TunnelEvent.WatchdogFired).second)
    }

    @Test
    fun changeEntryDropsPendingCancelAndSeedDoneClearsSpinner() {
        // ChangeEntry starts seeding and drops a pending cancel; SeedDone ends the seeding.
        val seeding = TunnelStateMachine.reduce(TunnelState(Status.Starting, pendingCancel = true), TunnelEvent.ChangeEntry).first
        assertTrue(seeding.seeding && !seeding.pendingCancel)
        assertEquals(false, TunnelStateMachine.reduce(seeding, TunnelEvent.SeedDone).first.seeding)
    }
}
