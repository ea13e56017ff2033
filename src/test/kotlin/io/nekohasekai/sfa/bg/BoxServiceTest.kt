/*
 * Tests BoxService through a Robolectric VPNService, with a registered IServiceCallback that
 * records every status and alert in the order they arrive. setUp writes a small config whose proxy
 * selector lists auto and two regional outbounds, saves it as the selected profile and stores the
 * German tag as the selection. Each test starts or reloads the service, then waits on the recorded
 * lists through waitFor, which runs the main looper for up to 15 seconds. tearDown revokes and
 * waits for Stopped, so the static BoxService state does not carry into the next test.
 */
package io.nekohasekai.sfa.bg

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.TestSupport
import io.nekohasekai.sfa.aidl.IServiceCallback
import io.nekohasekai.sfa.constant.Alert
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.Profile
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.database.TypedProfile
import io.nekohasekai.sfa.utils.CommandTarget
import io.nekohasekai.sfa.vapen.RegionSelector
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class BoxServiceTest {
    /**
     * The saved selection in setUp and the tag of the VLESS outbound, so the protocol expected
     * after start is VLESS.
     */
    private val de = "🇩🇪Германия 1"
    /**
     * members fills only the proxy selector. For example, config(listOf("🇫🇮Финляндия 1")) gives
     * ["auto","🇫🇮Финляндия 1"], which drops the saved German tag while auto still lists both
     * outbounds.
     */
    private fun config(members: List<String> = listOf(de, "🇫🇮Финляндия 1")) = """{"dns":{"servers":[{"tag":"dns-local","type":"local"}]},
        "outbounds":[{"type":"selector","tag":"proxy","outbounds":["auto",${members.joinToString { "\"$it\"" }}]},
        {"type":"urltest","tag":"auto","outbounds":["🇫🇮Финляндия 1","$de"]},
        {"type":"vless","tag":"$de","server":"de.example","server_port":443},
        {"type":"trojan","tag":"🇫🇮Финляндия 1","server":"fi.example","server_port":443},{"type":"direct","tag":"direct"}],
        "route":{"rules":[{"action":"sniff"}],"final":"proxy"}}"""

    private lateinit var controller: ServiceController<VPNService>
    /**
     * Callbacks append to these lists while the test thread reads them, so they are copy-on-write
     * lists.
     */
    private val statuses = CopyOnWriteArrayList<Status>()
    private val alerts = CopyOnWriteArrayList<Alert>()
    private lateinit var configFile: File

    private val callback = object : IServiceCallback {
        // Both Status and Alert arrive as ordinals and are mapped back through entries.
        override fun onServiceStatusChanged(status: Int) {
            statuses += Status.entries[status]
        }

        override fun onServiceAlert(type: Int, message: String?) {
            alerts += Alert.entries[type]
        }
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            // The failure message prints both lists, so a timeout shows how far the service got.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; statuses $statuses, alerts $alerts" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * The active protocol label comes from a new RegionSelector, read through a blocking call.
     */
    private fun protocol() = runBlocking { RegionSelector(CoroutineScope(Dispatchers.IO)).activeProtocolLabel() }

    /**
     * Returns null when the service has posted no foreground notification yet.
     */
    private fun notificationText() = shadowOf(controller.get()).lastForegroundNotification
        ?.extras?.getCharSequence(android.app.Notification.EXTRA_TEXT)?.toString()

    @Before
    fun setUp() = runBlocking {
        TestSupport.withoutRoomInvalidationService()
        // The config is written before the profile is created, so the profile's path already
        // points at an existing file.
        configFile = File(Application.application.filesDir, "configs/vapen.json").apply { parentFile!!.mkdirs(); writeText(config()) }
        val profile = ProfileManager.create(Profile(name = "Vapen", typed = TypedProfile().apply { path = configFile.path }))
        Settings.selectedProfile = profile.id
        Settings.vapenSelectedTag = de
        // With lock pause off and no pause saved, a start goes straight to Started.
        Settings.vapenLockPause = false
        Settings.vapenPausedByLock = false
        controller = Robolectric.buildService(VPNService::class.java).create()
        (controller.get().onBind(Intent(Application.application, VPNService::class.java)) as ServiceBinder).registerCallback(callback)
    }

    @After
    fun tearDown() {
        controller.get().onRevoke()
        waitFor("stop") { statuses.last() == Status.Stopped }
        controller.destroy()
    }

    private fun start() {
        controller.startCommand(0, 1)
        waitFor("start") { statuses.last() == Status.Started }
    }

    @Test
    fun startAppliesTheSavedSelection() {
        start()
        // distinct removes repeated statuses. The test requires Stopped to be recorded first, at
        // registration, and then Starting and Started.
        assertEquals(listOf(Status.Stopped, Status.Starting, Status.Started), statuses.distinct())
        assertEquals("Подключено", notificationText())
        assertEquals("VLESS", protocol())
        assertEquals(de, BoxService.getAppliedSelection().tag)
    }

    @Test
    fun aMissingSavedTagFallsBackToAuto() {
        // A saved tag missing from the selector must raise one SelectionReset alert, mark the
        // fallback to auto, and give Trojan as the expected protocol.
        Settings.vapenSelectedTag = "🇺🇸Штаты 1"
        start()
        assertEquals(listOf(Alert.SelectionReset), alerts)
        assertTrue(Settings.vapenSelectionFallbackToAuto)
        assertEquals("Trojan", protocol())
    }

    @Test
    fun stopUnregistersAndStopsItself() {
        start()
        BoxService.stop()
        waitFor("stop") { statuses.last() == Status.Stopped }
        // Stopping must end the service itself and remove the screen-off receiver.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertTrue(shadowOf(Application.application).registeredReceivers.none { it.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF) })
    }

    @Test
    fun lockPausesAndUnlockResumes() {
        start()
        val keyguard = Application.application.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // The first screen-off arrives with lock pause still off. The 300 ms sleep and a looper
        // pass give it time to act, and the status must stay Started.
        shadowOf(keyguard).setIsDeviceLocked(true)
        Application.application.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(Status.Started, statuses.last())
        Settings.vapenLockPause = true
        Application.application.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // After the pause, the status must be Paused, with the lock text in the notification and
        // the pause saved in settings.
        waitFor("pause") { statuses.last() == Status.Paused }
        assertEquals("Пауза: экран заблокирован", notificationText())
        assertTrue(Settings.vapenPausedByLock)
        shadowOf(keyguard).setIsDeviceLocked(false)
        Application.application.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        // Requiring two Started entries makes sure the wait sees the resume and not the first
        // start.
        waitFor("resume") { statuses.last() == Status.Started && statuses.count { it == Status.Started } == 2 }
        assertFalse(Settings.vapenPausedByLock)
    }

    @Test
    fun reloadRereadsTheConfigAndReappliesTheSelection() {
        start()
        // The rewritten config drops the German tag before the reload, so reapplying the saved
        // selection must reset to auto.
        configFile.writeText(config(listOf("🇫🇮Финляндия 1")))
        CommandTarget.standaloneClient().serviceReload()
        waitFor("reapply") { alerts.isNotEmpty() }
        assertEquals(listOf(Alert.SelectionReset), alerts)
        // An empty applied tag is what the test expects after the fallback to auto.
        waitFor("fallback") { BoxService.getAppliedSelection().tag.isEmpty() }
        assertEquals("Trojan", protocol())
    }

    @Test
    fun revokeStopsAndProcessDeathRestores() {
        start()
        controller.get().onRevoke()
        waitFor("revoke") { statuses.last() == Status.Stopped }
        // After a revoke, a null-intent start must return START_NOT_STICKY.
        assertEquals(android.app.Service.START_NOT_STICKY, controller.get().onStartCommand(null, 0, 2))
        // Null intents with a saved lock pause act like a restart after the process died: the
        // service stays Paused while the device is locked and starts once it is unlocked.
        Settings.vapenPausedByLock = true
        val keyguard = Application.application.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        shadowOf(keyguard).setIsDeviceLocked(true)
        controller.get().onStartCommand(null, 0, 3)
        waitFor("stay paused") { statuses.last() == Status.Paused }
        shadowOf(keyguard).setIsDeviceLocked(false)
        controller.get().onStartCommand(null, 0, 4)
        waitFor("resume now") { statuses.last() == Status.Started }
    }

    @Test
    fun errorsAlertAndStop() {
        // With no profile selected, the start must end in one EmptyConfiguration alert and
        // Stopped.
        Settings.selectedProfile = -1L
        controller.startCommand(0, 1)
        waitFor("empty") { alerts.isNotEmpty() && statuses.last() == Status.Stopped }
        assertEquals(listOf(Alert.EmptyConfiguration), alerts)
        alerts.clear()
        // A selector whose only member does not exist must fail with CreateService. The last
        // listed profile is taken to be the one setUp created.
        configFile.writeText("""{"outbounds":[{"type":"selector","tag":"proxy","outbounds":["missing"]}]}""")
        runBlocking { Settings.selectedProfile = ProfileManager.list().last().id }
        controller.startCommand(0, 2)
        waitFor("rejected") { alerts.isNotEmpty() && statuses.last() == Status.Stopped }
        assertEquals(listOf(Alert.CreateService), alerts)
    }
}
