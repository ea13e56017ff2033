/*
 * Runs a libbox tunnel inside an Android service and turns outside triggers into ordered state
 * changes. Start commands, the close broadcast, screen lock and unlock broadcasts, VPN revocation
 * and engine reload requests all become PauseFsm events on one unbounded channel. A single actor
 * coroutine reads that channel and reduces each event, using the current status, the lock-pause
 * setting and the tunnel run counter, to a pause, resume, full stop, start, reload or selection
 * refresh. Start and reload read the selected profile file and pass it to the CommandServer; start
 * then restores the saved connection selection through RegionSelector and falls back to Auto when
 * that fails. Each status change updates actorStatus and a LiveData shared with the binder and the
 * notification. The companion object keeps state for the whole process: the live config, the
 * startup tag, the applied selection and the selection lock.
 */
package io.nekohasekai.sfa.bg

import android.app.KeyguardManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import io.nekohasekai.libbox.CommandServer
import io.nekohasekai.libbox.CommandServerHandler
import io.nekohasekai.libbox.Notification
import io.nekohasekai.libbox.OverrideOptions
import io.nekohasekai.libbox.PlatformInterface
import io.nekohasekai.libbox.SystemProxyStatus
import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.MainActivity
import io.nekohasekai.sfa.R
import io.nekohasekai.sfa.constant.Alert
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.vapen.ConnectionSelection
import io.nekohasekai.sfa.vapen.HealthMonitor
import io.nekohasekai.sfa.vapen.PauseFsm
import io.nekohasekai.sfa.vapen.RegionSelector
import io.nekohasekai.sfa.vapen.SelectorReapply
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Implements CommandServerHandler, so libbox calls back into serviceStop, serviceReload, the
 * system proxy methods, writeDebugMessage, triggerNativeCrash and connectSSHAgent.
 */
class BoxService(
    private val service: Service,
    private val platformInterface: PlatformInterface,
) : CommandServerHandler {
    /**
     * Fields here are shared by every BoxService instance in the process; the volatile ones are
     * read from threads other than the one that writes them.
     */
    companion object {
        private const val TAG = "BoxService"

        /** Сериализует чтение и применение выбора соединения. */
        private val selectionLock = Mutex()

        /** Последний конфиг, успешно переданный в libbox через `startOrReloadService`. */
        @Volatile
        private var liveConfigText: String = ""

        /** Тег, с которым стартовал текущий туннель ([startService]). */
        @Volatile
        private var startupSelectedTag: String = ""

        /**
         * Starts as AUTO and is assigned after startup restore and in the RefreshStatus branch of
         * handleEvent.
         */
        @Volatile
        private var appliedSelection: ConnectionSelection = ConnectionSelection.AUTO

        /**
         * On API 26 and above the service is started with startForegroundService, which requires
         * VPNService to enter the foreground soon after it starts.
         */
        fun start() {
            Application.application.apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(this, Intent(this, VPNService::class.java))
                } else {
                    startService(Intent(this, VPNService::class.java))
                }
            }
        }

        /**
         * Returns an empty string before the first successful load and after any teardown.
         */
        fun getLiveConfigText(): String {
            return liveConfigText
        }

        /**
         * A blank saved tag is stored here as an empty string.
         */
        fun getStartupSelectedTag(): String {
            return startupSelectedTag
        }

        /** Тег+регион, реально активные в текущем процессе. */
        fun getAppliedSelection(): ConnectionSelection {
            return appliedSelection
        }

        internal fun setAppliedSelection(selection: ConnectionSelection) {
            appliedSelection = selection
        }

        internal fun getSelectionLock(): Mutex {
            return selectionLock
        }

        /**
         * The broadcast is limited to this package, and it only has an effect while the receiver
         * is registered, where it becomes a UserStop event.
         */
        fun stop() {
            Application.application.sendBroadcast(
                Intent("io.nekohasekai.sfa.SERVICE_CLOSE").setPackage(
                    Application.application.packageName
                )
            )
        }
    }

    /**
     * Closed and set back to null by teardown on every pause and stop.
     */
    var fileDescriptor: ParcelFileDescriptor? = null

    /**
     * Keeps register and unregister idempotent, because Android throws when asked to unregister a
     * receiver that is not registered.
     */
    private var receiverRegistered = false

    /**
     * SupervisorJob keeps a failing child, such as a reapply job, from cancelling the actor loop
     * that runs in the same scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val status = MutableLiveData(Status.Stopped)

    /**
     * observeForever delivers the value that is already set right away, so HealthMonitor.stop also
     * runs once at construction with Stopped.
     */
    init {
        // Остановленный или приостановленный туннель не мониторим.
        status.observeForever { value ->
            if (value == Status.Stopped || value == Status.Paused) {
                HealthMonitor.stop()
            }
        }
    }

    private val binder = ServiceBinder(status)

    internal val regionSelector = RegionSelector(scope)
    private val notification = ServiceNotification(status, service)

    /**
     * Assigned only in startCommandServer; the isInitialized checks cover teardown and idle-mode
     * changes that happen before the first start.
     */
    private lateinit var commandServer: CommandServer

    /**
     * Incremented by every startService and doReload and passed to PauseFsm.reduce; doReload also
     * hands its value to the reapply job.
     */
    @Volatile
    internal var tunnelRun: Long = 0

    /**
     * Close and lock broadcasts go through the actor, while idle-mode changes call the command
     * server directly on the receiver's thread.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "io.nekohasekai.sfa.SERVICE_CLOSE" -> {
                    events.trySend(PauseFsm.Event.UserStop)
                }

                Intent.ACTION_SCREEN_OFF -> {
                    // The device counts as locked when either flag is true; a missing
                    // KeyguardManager counts as unlocked.
                    val km = (context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)
                    val locked = km?.isDeviceLocked == true || km?.isKeyguardLocked == true
                    events.trySend(PauseFsm.Event.ScreenOff(locked))
                }

                Intent.ACTION_USER_PRESENT -> {
                    events.trySend(PauseFsm.Event.UserPresent)
                }

                PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED -> {
                    serviceUpdateIdleMode()
                }

                else -> return
            }
        }
    }

    /**
     * An unlimited buffer means trySend from the main thread never has to suspend and does not
     * fail for lack of room.
     */
    internal val events = Channel<PauseFsm.Event>(Channel.UNLIMITED)

    /** Состояние машины lock-паузы; меняется только actor-сопрограммой и при старте команды. */
    @Volatile
    internal var actorStatus: Status = Status.Stopped

    /**
     * Events are handled one at a time in the order they were sent, so pause, stop and start never
     * overlap; a failing handler is logged and the loop continues.
     */
    init {
        scope.launch {
            for (event in events) {
                try {
                    handleEvent(event)
                } catch (e: Throwable) {
                    Log.e(TAG, "actor: событие $event упало", e)
                }
            }
        }
    }

    /** Имя последнего загруженного профиля для нотификации. */
    private var lastProfileName: String = ""

    /**
     * actorStatus changes at once, while postValue makes the LiveData update later on the main
     * thread, so this can be called from any thread.
     */
    private fun publishStatus(newStatus: Status) {
        actorStatus = newStatus
        status.postValue(newStatus)
    }

    /**
     * Every event waits until libbox is ready before the FSM decides anything.
     */
    private suspend fun handleEvent(event: PauseFsm.Event) {
        Application.awaitLibboxReady()
        val vapenLockPause = Settings.vapenLockPause
        when (PauseFsm.reduce(actorStatus, vapenLockPause, event, tunnelRun)) {
            PauseFsm.Action.Pause -> doPause()
            PauseFsm.Action.Resume -> doResume()
            PauseFsm.Action.FullStop -> doFullStop()
            PauseFsm.Action.StartTunnel -> doInitialStart()
            PauseFsm.Action.Reload -> doReload()
            // A reapply result is dropped when the tunnel is no longer Started or when the saved
            // tag has changed since; for example, a result for tag a is ignored once the settings
            // hold b. Because withLock is inline, return leaves handleEvent and still releases the
            // lock.
            PauseFsm.Action.RefreshStatus -> {
                val reapplied = event as PauseFsm.Event.SelectorReapplied
                selectionLock.withLock {
                    if (actorStatus != Status.Started) return
                    if (Settings.vapenSelectedTag != reapplied.selection.tag) return
                    if (reapplied.resetReason != null) {
                        resetSelectionToAuto(reapplied.resetReason)
                        appliedSelection = ConnectionSelection.AUTO
                    } else {
                        Settings.vapenSelectionFallbackToAuto = false
                        appliedSelection = reapplied.selection
                    }
                    // Posts the unchanged status again so that LiveData observers run after the
                    // selection has changed.
                    publishStatus(actorStatus)
                    HealthMonitor.restart()
                }
            }

            PauseFsm.Action.None -> Unit
        }
    }

    /**
     * A new CommandServer is created on every start and resume; if it fails to start, the service
     * stops with a StartCommandServer alert and no profile is loaded.
     */
    private suspend fun doInitialStart() {
        try {
            startCommandServer()
        } catch (e: Exception) {
            stopAndAlert(Alert.StartCommandServer, e.message)
            return
        }
        startService()
    }

    /**
     * The paused flag is saved before teardown so that onRestoreAfterProcessDeath can put the
     * service back into Paused; the receiver stays registered and the service stays alive.
     */
    private suspend fun doPause() {
        Log.i(TAG, "lock-pause: screen locked \u2014 pausing tunnel (service stays foreground)")
        Settings.vapenPausedByLock = true
        publishStatus(Status.Stopping)
        withContext(Dispatchers.Main) {
            notification.show(lastProfileName, R.string.status_paused)
        }
        teardown()
        publishStatus(Status.Paused)
    }

    /**
     * Needs a fresh command server because the pause teardown closed the previous one.
     */
    private suspend fun doResume() {
        Log.i(TAG, "lock-pause: resuming tunnel")
        publishStatus(Status.Starting)
        withContext(Dispatchers.Main) {
            notification.show(lastProfileName, R.string.status_starting)
        }
        doInitialStart()
    }

    /**
     * A second stop while already Stopped or Stopping does nothing.
     */
    private suspend fun doFullStop() {
        val current = actorStatus
        if (current == Status.Stopped || current == Status.Stopping) return
        Settings.vapenPausedByLock = false
        publishStatus(Status.Stopping)
        withContext(Dispatchers.Main) {
            // The receiver is dropped on a full stop and at destroy. A pause keeps it registered
            // so USER_PRESENT can resume the tunnel.
            unregisterReceiverIfNeeded()
            notification.close()
        }
        teardown()
        publishStatus(Status.Stopped)
        withContext(Dispatchers.Main) {
            service.stopSelf()
        }
    }

    /** Закрывает fd, монитор сети и командный сервер; общая часть паузы и остановки. */
    private suspend fun teardown() {
        // NonCancellable lets the cleanup finish even when the scope is cancelled in the middle of
        // it; the libbox service is closed before the server that hosts it.
        withContext(NonCancellable) {
            liveConfigText = ""
            fileDescriptor?.close()
            fileDescriptor = null
            DefaultNetworkMonitor.stop()
            if (::commandServer.isInitialized) {
                closeService()
                commandServer.close()
            }
        }
    }

    /**
     * A failure to close is passed to the server as an error string and is not thrown, so teardown
     * continues.
     */
    private fun closeService() {
        runCatching {
            commandServer.closeService()
        }.onFailure {
            commandServer.setError("android: close service: ${it.message}")
        }
    }

    /** Снимает приёмник, если он зарегистрирован. */
    private fun unregisterReceiverIfNeeded() {
        if (!receiverRegistered) return
        service.unregisterReceiver(receiver)
        receiverRegistered = false
    }

    /**
     * RECEIVER_NOT_EXPORTED stops other apps from sending the close action, and protected system
     * broadcasts such as SCREEN_OFF are still delivered.
     */
    private fun registerReceiverIfNeeded() {
        if (receiverRegistered) return
        val filter = IntentFilter().apply {
            addAction("io.nekohasekai.sfa.SERVICE_CLOSE")
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_USER_PRESENT)
            addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
        }
        ContextCompat.registerReceiver(service, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        receiverRegistered = true
    }

    /**
     * Does nothing before any command server exists; otherwise it pauses or wakes the server to
     * match device idle mode.
     */
    private fun serviceUpdateIdleMode() {
        if (!::commandServer.isInitialized) return
        if (Application.powerManager.isDeviceIdleMode) {
            commandServer.pause()
        } else {
            commandServer.wake()
        }
    }

    /**
     * The field is assigned only after start succeeds, so a failed start leaves the previous value
     * in place.
     */
    private fun startCommandServer() {
        val server = CommandServer(this, platformInterface)
        server.start()
        commandServer = server
    }

    /**
     * Only logs a warning; the tunnel keeps running without WiFi state.
     */
    private fun checkWifiPermission() {
        if (commandServer.needWIFIState()) {
            Log.w(
                TAG,
                "commandServer requested WiFi state but ACCESS_FINE_LOCATION/ACCESS_BACKGROUND_LOCATION are not declared; continuing without it"
            )
        }
    }

    /**
     * Three cases end with an EmptyConfiguration alert and null: no profile selected (-1), a
     * profile id that is not found, and a file that is blank. lastProfileName changes only when
     * content is returned.
     */
    private suspend fun loadCurrentProfileContent(): String? {
        val selectedProfile = Settings.selectedProfile
        if (selectedProfile == -1L) {
            stopAndAlert(Alert.EmptyConfiguration)
            return null
        }
        val profile = ProfileManager.get(selectedProfile)
        if (profile == null) {
            stopAndAlert(Alert.EmptyConfiguration)
            return null
        }
        val content = File(profile.typed.path).readText()
        if (content.isBlank()) {
            stopAndAlert(Alert.EmptyConfiguration)
            return null
        }
        lastProfileName = profile.name
        return content
    }

    private suspend fun startService() {
        // Incremented before any step that can fail, so a start that fails still counts as a new
        // run.
        tunnelRun++
        try {
            // поколение конфига на момент старта туннеля
            val configGeneration = Settings.vapenConfigGeneration
            val content = loadCurrentProfileContent() ?: return
            withContext(Dispatchers.Main) {
                notification.show(lastProfileName, R.string.status_starting)
            }
            DefaultNetworkMonitor.start()

            try {
                commandServer.startOrReloadService(content, OverrideOptions())
                liveConfigText = content
            } catch (e: Exception) {
                stopAndAlert(Alert.CreateService, e.message)
                return
            }
            checkWifiPermission()

            // The three settings are read under the selection lock so they form one consistent
            // snapshot against the RefreshStatus writer.
            val saved = selectionLock.withLock {
                ConnectionSelection(
                    Settings.vapenEntry,
                    Settings.vapenRegion,
                    Settings.vapenSelectedTag
                )
            }
            // A blank tag becomes null, which stands for Auto in the SelectorReapply calls.
            val tag = saved.tag.takeUnless { it.isBlank() }
            startupSelectedTag = tag ?: ""

            // восстанавливаем сохранённый выбор; при неудаче откатываемся на Авто
            val restoredSelection: ConnectionSelection
            // When the saved member no longer exists in the config, Auto is applied directly. The
            // user is alerted only if shouldNotifyStartupFallback accepts the config generation
            // captured at start together with the current one.
            if (SelectorReapply.shouldReset(tag, content)) {
                restoredSelection = ConnectionSelection.AUTO
                resetSelectionToAuto(
                    "startup-restore: выбранный член исчез из конфига",
                    SelectorReapply.shouldNotifyStartupFallback(
                        configGeneration,
                        Settings.vapenConfigGeneration
                    )
                )
                regionSelector.applyTagAtStartup(SelectorReapply.tagToApply(null, content))
            } else {
                val appliedTag =
                    regionSelector.applyTagAtStartup(SelectorReapply.tagToApply(tag, content))
                // Covers a tag that still exists but did not apply; after the reset, the Auto tag
                // is applied in its place.
                if (SelectorReapply.resetAfterFailedApply(tag, appliedTag)) {
                    resetSelectionToAuto(
                        "startup-restore: тег «$tag» не применился",
                        SelectorReapply.shouldNotifyStartupFallback(
                            configGeneration,
                            Settings.vapenConfigGeneration
                        )
                    )
                    regionSelector.applyTagAtStartup(SelectorReapply.tagToApply(null, content))
                    restoredSelection = ConnectionSelection.AUTO
                } else {
                    Settings.vapenSelectionFallbackToAuto = false
                    restoredSelection = saved
                }
            }

            // The selection is set before Started is published, so observers that react to Started
            // read the restored selection.
            appliedSelection = restoredSelection
            Settings.vapenPausedByLock = false
            publishStatus(Status.Started)
            withContext(Dispatchers.Main) {
                notification.show(lastProfileName, R.string.status_started)
            }
            notification.start()
            // HealthMonitor is restarted only if the status is still Started after the
            // notification steps.
            if (actorStatus == Status.Started) {
                HealthMonitor.restart()
            }
        } catch (e: Exception) {
            // Any other exception during start stops everything with a StartService alert.
            stopAndAlert(Alert.StartService, e.message)
        }
    }

    /**
     * Clearing the pause flag is wrapped so that a settings failure cannot block teardown. The
     * status is then set on the main thread with a direct value assignment, so observers see
     * Stopped before stopSelf runs.
     */
    private suspend fun stopAndAlert(type: Alert, message: String? = null) {
        try {
            Settings.vapenPausedByLock = false
        } catch (_: Throwable) {
        }
        teardown()
        withContext(Dispatchers.Main) {
            unregisterReceiverIfNeeded()
            notification.close()
            binder.broadcast { callback ->
                callback.onServiceAlert(type.ordinal, message)
            }
            actorStatus = Status.Stopped
            status.value = Status.Stopped
            service.stopSelf()
        }
    }

    /**
     * Only sets the fallback flag and optionally alerts; callers assign appliedSelection and apply
     * the Auto tag themselves.
     */
    private fun resetSelectionToAuto(reason: String, notify: Boolean = true) {
        Log.w(TAG, "$reason — фактический выход Авто")
        Settings.vapenSelectionFallbackToAuto = true
        if (notify) {
            binder.broadcast { callback ->
                callback.onServiceAlert(Alert.SelectionReset.ordinal, null)
            }
        }
    }

    /**
     * Maps the saved pause flag and the current lock state to a restore action. StopSelf returns
     * START_NOT_STICKY. StayPaused waits for USER_PRESENT through the receiver. ResumeNow enters
     * Paused and then sends UserPresent itself so the actor resumes. If the flag cannot be read,
     * the service is treated as not paused.
     */
    private fun onRestoreAfterProcessDeath(): Int {
        notification.show("Vapen", R.string.status_paused)
        val pausedByLock = runCatching { Settings.vapenPausedByLock }.getOrDefault(false)
        val km = service.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        val locked = km != null && (km.isDeviceLocked || km.isKeyguardLocked)
        when (PauseFsm.restoreAfterProcessDeath(pausedByLock, locked)) {
            PauseFsm.RestoreAction.StopSelf -> {
                notification.close()
                service.stopSelf()
                return Service.START_NOT_STICKY
            }

            PauseFsm.RestoreAction.StayPaused -> {
                Log.i(TAG, "restore: процесс пересоздан в паузе — восстанавливаем Paused")
                actorStatus = Status.Paused
                status.value = Status.Paused
                registerReceiverIfNeeded()
            }

            PauseFsm.RestoreAction.ResumeNow -> {
                Log.i(TAG, "restore: экран уже разблокирован — поднимаем туннель")
                actorStatus = Status.Paused
                status.value = Status.Paused
                notification.show("Vapen", R.string.status_starting)
                registerReceiverIfNeeded()
                events.trySend(PauseFsm.Event.UserPresent)
            }
        }
        return Service.START_STICKY
    }

    /**
     * A paused service passes the request to the FSM, and Starting, Started or Stopping ignore it.
     * From Stopped the status becomes Starting right away so a second command in between is
     * ignored, and the receiver is registered before the start event is queued.
     */
    internal fun onStartCommand(restoredAfterProcessDeath: Boolean): Int {
        if (restoredAfterProcessDeath) {
            return onRestoreAfterProcessDeath()
        }
        if (actorStatus == Status.Paused) {
            events.trySend(PauseFsm.Event.StartRequested)
            return Service.START_STICKY
        }
        if (actorStatus != Status.Stopped) {
            return Service.START_STICKY
        }
        actorStatus = Status.Starting
        status.value = Status.Starting
        notification.show("Vapen", R.string.status_starting)
        registerReceiverIfNeeded()
        events.trySend(PauseFsm.Event.StartRequested)
        return Service.START_STICKY
    }

    internal fun onBind(): IBinder {
        return binder
    }

    internal fun onDestroy() {
        // A stop that the engine requested (serviceStop) leaves the receiver registered.
        unregisterReceiverIfNeeded()
        binder.close()
        // Cancelling the scope ends the actor, so any events still queued are never handled.
        scope.cancel()
    }

    internal fun onRevoke() {
        events.trySend(PauseFsm.Event.Revoke)
    }

    /**
     * Called by libbox outside the actor. runBlocking holds the calling thread until teardown
     * ends, and the pause flag and the receiver are left as they are.
     */
    override fun serviceStop() {
        notification.close()
        publishStatus(Status.Stopping)
        runBlocking {
            teardown()
        }
        publishStatus(Status.Stopped)
        scope.launch(Dispatchers.Main) {
            service.stopSelf()
        }
    }

    /**
     * Reloads are queued through the actor so they cannot overlap a pause or stop.
     */
    override fun serviceReload() {
        events.trySend(PauseFsm.Event.ReloadRequested)
    }

    /** Полный reload сервиса с текущим профилем; вызывается только из actor. */
    private suspend fun doReload() {
        // The run value captured after a successful reload goes to the reapply job, which runs in
        // the scope so the actor is free to take the next event.
        tunnelRun++
        val content = loadCurrentProfileContent() ?: return
        try {
            commandServer.startOrReloadService(content, OverrideOptions())
            liveConfigText = content
        } catch (e: Exception) {
            stopAndAlert(Alert.CreateService, e.message)
            return
        }
        checkWifiPermission()
        val run = tunnelRun
        scope.launch { reapplySelectorAfterReload(content, run) }
    }

    override fun getSystemProxyStatus(): SystemProxyStatus {
        val status = SystemProxyStatus()
        // The cast requires the hosting service to be a VPNService.
        val vpnService = service as VPNService
        status.available = vpnService.systemProxyAvailable
        status.enabled = vpnService.systemProxyEnabled
        return status
    }

    override fun setSystemProxyEnabled(enabled: Boolean) {
        // Queues a reload event.
        serviceReload()
    }

    override fun writeDebugMessage(message: String?) {
        // Null messages are dropped; others are logged under the sing-box tag.
        if (message == null) return
        Log.d("sing-box", message)
    }

    override fun triggerNativeCrash() {
        // The exception is thrown on a new thread after 200 ms and is not caught, so it ends the
        // process.
        Thread {
            Thread.sleep(200L)
            throw RuntimeException("debug native crash")
        }.start()
    }

    internal fun sendNotification(notification: Notification) {
        // The notification's identifier is used as the channel id. Because typeID is the
        // notification id, a new notification of the same type replaces the earlier one.
        val nb = NotificationCompat.Builder(service, notification.identifier)
        nb.setShowWhen(false)
        nb.setContentTitle(notification.title)
        nb.setContentText(notification.body)
        nb.setOnlyAlertOnce(true)
        nb.setSmallIcon(R.drawable.ic_menu)
        nb.setCategory(NotificationCompat.CATEGORY_EVENT)
        nb.setPriority(NotificationCompat.PRIORITY_HIGH)
        nb.setAutoCancel(true)
        if (!notification.subtitle.isNullOrBlank()) nb.setSubText(notification.subtitle)
        // With a URL, tapping the notification opens MainActivity with the URL as data and brings
        // an existing activity to the front; request code 0 is shared by all such intents.
        if (!notification.openURL.isNullOrBlank()) {
            val i = Intent(service, MainActivity::class.java)
            i.setAction("io.nekohasekai.sfa.SERVICE_OPEN_URL").setData(Uri.parse(notification.openURL))
            i.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            nb.setContentIntent(PendingIntent.getActivity(service, 0, i, ServiceNotification.flags))
        }
        // Built on the caller's thread and posted from the main thread.
        scope.launch(Dispatchers.Main) {
            Application.notification.notify(notification.typeID, nb.build())
        }
    }

    override fun connectSSHAgent(): Int {
        return -1
    }
}
