/*
 * Hosts the Compose screens and drives the VPN tunnel from them. User actions and service status
 * reports become TunnelEvents, and dispatch feeds each one into TunnelStateMachine. dispatch then
 * runs the effects the machine returns: start or stop the engine, re-render, or arm a watchdog.
 * The screen state lives in ui, and render rebuilds it from a settings snapshot, the login state
 * and the machine's tunnel value. Every change that replaces the config bumps and captures the
 * session epoch, then runs through reseed, which brackets the work with ChangeEntry and SeedDone
 * and reloads connections and stats afterwards.
 */
package io.nekohasekai.sfa

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Bundle
import android.os.IBinder
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import io.nekohasekai.sfa.aidl.IServiceCallback
import io.nekohasekai.sfa.bg.BoxService
import io.nekohasekai.sfa.bg.ServiceBinder
import io.nekohasekai.sfa.bg.UpdateProfileWork
import io.nekohasekai.sfa.bg.VPNService
import io.nekohasekai.sfa.constant.Alert
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.ui.AppUiState
import io.nekohasekai.sfa.ui.ChatViewModel
import io.nekohasekai.sfa.ui.LoginScreen
import io.nekohasekai.sfa.ui.MainScreen
import io.nekohasekai.sfa.ui.MainScreenActions
import io.nekohasekai.sfa.ui.MessengerScreen
import io.nekohasekai.sfa.ui.VapenTheme
import io.nekohasekai.sfa.vapen.AuthRepository
import io.nekohasekai.sfa.vapen.ConnectionCatalog
import io.nekohasekai.sfa.vapen.ConnectionRepository
import io.nekohasekai.sfa.vapen.ConnectionSelection
import io.nekohasekai.sfa.vapen.Diagnostics
import io.nekohasekai.sfa.vapen.EpochGuard
import io.nekohasekai.sfa.vapen.HealthMonitor
import io.nekohasekai.sfa.vapen.LibboxTunnelEngine
import io.nekohasekai.sfa.vapen.RegionSelector
import io.nekohasekai.sfa.vapen.SubscriptionRepository
import io.nekohasekai.sfa.vapen.TunnelEffect
import io.nekohasekai.sfa.vapen.TunnelEngine
import io.nekohasekai.sfa.vapen.TunnelEvent
import io.nekohasekai.sfa.vapen.TunnelState
import io.nekohasekai.sfa.vapen.TunnelStateMachine
import io.nekohasekai.sfa.vapen.UiConnection
import io.nekohasekai.sfa.vapen.VapenContract
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import signin.GoogleSignIn

/**
 * As a ServiceConnection, the activity receives the VPN service's binder from bindService(this).
 * It registers its callback in onServiceConnected and drops it again in onDestroy.
 */
class MainActivity : ComponentActivity(), ServiceConnection {

    /** The settings one render reads, all at one time. */
    data class SettingsSnapshot(
        val vapenSubBase: String,
        val vapenJwt: String,
        val vapenAccountLabel: String,
        val vapenRuDirect: Boolean,
        val vapenBlockedOnly: Boolean,
        val vapenEntry: String,
        val vapenRegion: String,
        val vapenLockPause: Boolean,
        val vapenSelectionFallbackToAuto: Boolean,
    )

    /**
     * Compose state read by Content, so each assignment recomposes. Most writes copy the current
     * value and change a few fields. logout replaces it with a fresh AppUiState.
     */
    var ui by mutableStateOf(AppUiState())

    /**
     * The engine object that receives start and stop from dispatch, from logout and from the VPN
     * permission result.
     */
    val engine: TunnelEngine = LibboxTunnelEngine.INSTANCE
    /**
     * The machine's current value. Only dispatch replaces it; render, the callbacks and the
     * selection code read its status, pendingCancel and seeding.
     */
    private var tunnel = TunnelState()
    /**
     * At most one watchdog is pending, because arming a new one cancels the previous job.
     */
    private var watchdog: Job? = null

    /** Bumped when a newer change supersedes one in flight. */
    val session = EpochGuard()
    /** The service's lock: it reads entry, region and tag under it. */
    val selectionLock = BoxService.getSelectionLock()
    /**
     * Lazy, because filesDir needs the base context, which is attached only after the activity's
     * fields are initialised.
     */
    val subscriptionRepo by lazy { SubscriptionRepository(filesDir, session) }
    val regionSelector by lazy { RegionSelector(lifecycleScope) }
    private val connectionRepo = ConnectionRepository()
    /**
     * Lazy, because viewModelStore is unavailable until the activity is attached to its
     * Application. The ViewModelProvider returns the same ChatViewModel across configuration
     * changes.
     */
    private val chat by lazy {
        ViewModelProvider(viewModelStore, viewModelFactory, viewModelExtras(null))[ChatViewModel::class.java]
    }

    /**
     * Null before onServiceConnected and after onServiceDisconnected, which is why onDestroy uses
     * a safe call.
     */
    private var binder: ServiceBinder? = null
    /**
     * registerForActivityResult must run before the activity is started, hence a field
     * initialiser. Granted consent calls engine.start directly; a refusal only sets an error.
     */
    private val vpnPermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) engine.start() else ui = ui.copy(error = "Нет разрешения на VPN")
    }

    private val serviceCallback = object : IServiceCallback {
        override fun onServiceStatusChanged(status: Int) {
            lifecycleScope.launch {
                // status is an ordinal sent by ServiceBinder, so the Status enum's order must
                // match on both sides. An out-of-range value throws.
                val next = Status.entries[status]
                // The previous status and pendingCancel are captured before dispatch replaces
                // tunnel, because the handler called below needs both the pre-transition and
                // post-transition values.
                val previous = tunnel.status
                val hadPending = tunnel.pendingCancel
                dispatch(TunnelEvent.StatusChanged(next))
                // Runs after dispatch, so the three-argument handler sees the new tunnel state
                // together with the captured old values.
                onServiceStatusChanged(next, hadPending, previous)
            }
        }

        override fun onServiceAlert(type: Int, message: String?) {
            // Same ordinal rule as the status: type must index Alert.entries.
            val alert = Alert.entries[type]
            // A reset selection is informational and becomes a notice. Every other alert becomes
            // an error.
            ui = if (alert == Alert.SelectionReset) {
                ui.copy(notice = "Выбранный сервер пропал из конфигурации — включено «Авто»")
            } else {
                ui.copy(error = alertText(alert, message))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content shows nothing until render sets sessionLoaded, so the first frame is blank.
        setContent { VapenTheme { Content() } }
        // BIND_AUTO_CREATE creates the service if it is not running.
        // ServiceBinder.registerCallback then reports the current status at once, or Stopped when
        // none is set.
        bindService(Intent(this, VPNService::class.java), this, BIND_AUTO_CREATE)
        lifecycleScope.launch {
            render()
            // render runs first, so loggedIn reflects the stored session before connections and
            // stats are fetched.
            if (ui.loggedIn) refreshAll()
        }
        lifecycleScope.launch {
            // Collection stops when the activity leaves STARTED and restarts when it returns.
            // filterNotNull skips the monitor's null state.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                HealthMonitor.state.filterNotNull().collect(HealthCheckCollector(this@MainActivity))
            }
        }
    }

    override fun onDestroy() {
        // The callback is removed before unbinding, so the service stops calling into a destroyed
        // activity.
        binder?.unregisterCallback(serviceCallback)
        unbindService(this)
        super.onDestroy()
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // as? yields null for any binder that is not a ServiceBinder; binder then stays null and
        // no callback is registered.
        binder = (service as? ServiceBinder)?.also { it.registerCallback(serviceCallback) }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        binder = null
    }

    @Composable
    private fun Content() {
        val state = ui
        when {
            // The order of the branches matters. While loginBusy is set, the login screen stays
            // even after loggedIn turns true, and the messenger takes precedence over the main
            // screen.
            !state.sessionLoaded -> Unit
            // The login screen stays, with its spinner, until the login has seeded the config.
            !state.loggedIn || state.loginBusy -> LoginScreen(state.loginBusy, state.error, ::loginWithGoogle, ::loginWithLink)
            chat.messengerOpen -> MessengerScreen(chat)
            else -> MainScreen(state, chat.unreadTotal, actions)
        }
        // The chat needs the account's token; its unread count is polled while logged in with one.
        if (state.loggedIn && state.jwtMode) {
            // Keyed on accountLabel, so polling restarts when the account changes. Polling is
            // cancelled when the condition turns false and the effect leaves composition.
            LaunchedEffect(state.accountLabel) { chat.pollUnread() }
        }
    }

    private val actions = object : MainScreenActions {
        override fun connect() = dispatch(TunnelEvent.Connect)
        override fun disconnect() = dispatch(TunnelEvent.Disconnect)
        override fun select(connection: UiConnection) = chooseConnection(connection)
        // The lambda runs inside switchRouting's persistAndBump on the IO dispatcher, before the
        // reseed.
        override fun ruDirect(enabled: Boolean) = switchRouting { Settings.vapenRuDirect = enabled }
        override fun blockedOnly(enabled: Boolean) = switchRouting { Settings.vapenBlockedOnly = enabled }
        override fun lockPause(enabled: Boolean) {
            lifecycleScope.launch {
                lockPauseToggled(enabled)
                render()
            }
        }
        override fun openChat() = chat.openMessenger()
        override fun diagnostics() = sendDiagnostics()
        override fun refreshSubscription() = refreshSubscriptionNow()
        override fun logout() = logoutAction()()
        override fun closeError() = clearError()
        override fun closeNotice() {
            ui = ui.copy(notice = null)
        }
        // The retry does not render first, because loadConnections inside refreshAll renders when
        // it finishes.
        override fun retry() {
            clearError()
            lifecycleScope.launch { refreshAll() }
        }
    }

    // ---- tunnel state machine

    private fun dispatch(event: TunnelEvent) {
        // reduce returns the next state and a list of effects. The state is stored before any
        // effect runs, so effects and nested dispatches see it.
        val (next, effects) = TunnelStateMachine.reduce(tunnel, event)
        tunnel = next
        for (effect in effects) {
            when (effect) {
                TunnelEffect.Start.INSTANCE -> startTunnel()
                TunnelEffect.Stop.INSTANCE -> engine.stop()
                // dispatch is not suspending, so render is launched rather than awaited.
                TunnelEffect.Render.INSTANCE -> lifecycleScope.launch { render() }
                TunnelEffect.ArmWatchdog.INSTANCE -> {
                    // Re-arming cancels the previous timer. After WATCHDOG_MS without another arm,
                    // the machine receives WatchdogFired.
                    watchdog?.cancel()
                    watchdog = lifecycleScope.launch {
                        delay(WATCHDOG_MS)
                        dispatch(TunnelEvent.WatchdogFired)
                    }
                }
            }
        }
    }

    private fun startTunnel() {
        clearError()
        // The system asks the user once before the app may run a VPN.
        val consent = VpnService.prepare(this)
        // VpnService.prepare returns an intent only while the user's consent is missing. With
        // consent already given, it returns null and the engine starts at once.
        if (consent != null) vpnPermission.launch(consent) else engine.start()
    }

    suspend fun render() {
        // The settings and the login state are read on the IO dispatcher. The tunnel status is
        // read after both suspensions, so it is the latest value.
        val snapshot = withContext(Dispatchers.IO) { renderNowSnapshot() }
        val loggedIn = withContext(Dispatchers.IO) { loggedIn() }
        val status = tunnel.status
        // Fields not set here (connections, stats, error, notice, protocolLabel, loginBusy) keep
        // their current values. Health survives only while Started.
        ui = ui.copy(
            sessionLoaded = true,
            loggedIn = loggedIn,
            accountLabel = snapshot.vapenAccountLabel,
            jwtMode = snapshot.vapenJwt.isNotBlank(),
            status = status,
            seeding = tunnel.seeding,
            health = if (status == Status.Started) ui.health else null,
            selectedId = ConnectionCatalog.selectedId(ui.connections, snapshot.vapenEntry, snapshot.vapenRegion, ui.catalogAuthoritative),
            ruDirect = snapshot.vapenRuDirect,
            blockedOnly = snapshot.vapenBlockedOnly,
            lockPause = snapshot.vapenLockPause,
        )
    }

    fun clearError() {
        ui = ui.copy(error = null)
    }

    /**
     * A when expression over an enum must be exhaustive, so SelectionReset has a text here even
     * though the callback shows it as a notice.
     */
    private fun alertText(alert: Alert, message: String?): String = when (alert) {
        Alert.EmptyConfiguration -> "Нет конфигурации: обновите подписку"
        Alert.StartCommandServer -> "Не удалось запустить ядро: $message"
        Alert.CreateService -> "Конфигурация отклонена: $message"
        Alert.StartService -> "Не удалось запустить VPN: $message"
        Alert.SelectionReset -> "Выбранный сервер недоступен"
    }

    // ---- session

    suspend fun activeSubBase(): String = withContext(Dispatchers.IO) { loadActiveSubBase() }

    /** Connections (which render) and stats; callers have rendered the session already. */
    private suspend fun refreshAll() {
        // Connections come first. loadConnections renders, so the selection is recomputed before
        // stats arrive.
        loadConnections()
        refreshStats()
    }

    private fun loginWithLink(link: String) {
        // null means the link is not a subscription link. The method then shows an error and never
        // enters login.
        val base = VapenContract.parseSubscriptionUrl(link)
        if (base == null) {
            ui = ui.copy(error = "Это не ссылка на подписку Vapen")
            return
        }
        login {
            // The base is stored before seeding, so the seed and later reads use it.
            withContext(Dispatchers.IO) { Settings.vapenSubBase = base }
            // The epoch is captured without a bump here; later bumps from other changes make it
            // stale.
            seedSubscription(base, session.capture())
        }
    }

    private fun loginWithGoogle() = login {
        // steps run inside login's IO context, so the sign-in, the auth calls and the seed all run
        // off the main thread.
        val credential = withContext(Dispatchers.IO) { GoogleSignIn.signIn(VapenContract.GOOGLE_SERVER_CLIENT_ID) }
        AuthRepository.loginWithGoogle(credential.idToken, credential.email)
        ui = ui.copy(stats = AuthRepository.refreshSubscription())
        seedSubscription(activeSubBase(), session.capture())
    }

    private fun login(steps: suspend () -> Unit) {
        // loginBusy keeps LoginScreen and its spinner visible, and the previous error is cleared.
        ui = ui.copy(loginBusy = true, error = null)
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) { steps() }
                refreshAll()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine ends. The finally block still clears
                // loginBusy, but render is skipped.
                throw e
            } catch (e: Exception) {
                // A login that did not seed a config leaves no session behind.
                withContext(Dispatchers.IO) { AuthRepository.logout() }
                ui = ui.copy(error = loginError(e))
            } finally {
                ui = ui.copy(loginBusy = false)
            }
            // render updates loggedIn. With loginBusy now false, Content switches to the main
            // screen on success.
            render()
        }
    }

    private fun loginError(e: Exception): String = when (e) {
        is GoogleSignIn.CancelledException -> "Вход через Google отменён"
        is AuthRepository.UnauthorizedException -> "Google-аккаунт не принят сервером"
        else -> "Не удалось загрузить подписку: ${e.message}"
    }

    fun logout() {
        lifecycleScope.launch {
            // The bump first makes every in-flight reseed's captured epoch stale.
            session.bump()
            // The engine is stopped directly, not through dispatch, whenever the status is
            // anything but Stopped.
            if (tunnel.status != Status.Stopped) engine.stop()
            AuthRepository.logout()
            // The account's profile goes with it, and so does its periodic update.
            withContext(Dispatchers.IO) {
                ProfileManager.get(Settings.selectedProfile)?.let { ProfileManager.delete(it) }
                Settings.selectedProfile = -1L
                // reconfigureUpdater cancels the periodic work when no auto-update remote profile
                // remains after the delete.
                UpdateProfileWork.reconfigureUpdater()
            }
            chat.reset()
            // A fresh AppUiState has sessionLoaded false, so the screen goes blank until the
            // render below.
            ui = AppUiState()
            render()
        }
    }

    // ---- connections

    private suspend fun loadConnections() {
        // Saved entry, region and miss count are read together on the IO dispatcher.
        val (entry, region, misses) = withContext(Dispatchers.IO) { loadConnectionsState() }
        val load = try {
            // The current config text is passed along with a way to read it again.
            connectionRepo.load(entry, subscriptionRepo.readConfigTextOrEmpty(), subscriptionRepo::readConfigTextOrEmpty)
        } catch (e: AuthRepository.UnauthorizedException) {
            ui = ui.copy(error = "Сессия истекла: войдите снова")
            return
        }
        ui = ui.copy(connections = load.items, catalogAuthoritative = load.fromServer)
        // Only a catalog from the server reconciles the saved selection. A locally derived list
        // never resets it or changes the miss count.
        if (load.fromServer) {
            val reconciled = ConnectionCatalog.reconcileSelection(load.items, entry, region, misses)
            withContext(Dispatchers.IO) {
                // reset means the misses reached the limit the catalog applies. Otherwise only the
                // new miss count is stored.
                if (reconciled.reset) {
                    // The saved selection kept missing from the catalog: back to its default.
                    saveSelectionMissed(ConnectionSelection(reconciled.entry, reconciled.region, ""))
                } else {
                    Settings.vapenSelectionMisses = reconciled.missedResponses
                }
            }
        }
        // render recomputes selectedId against the new list and its authority flag.
        render()
    }

    /** After the service fell back to Auto at startup, the saved selection follows it. */
    suspend fun applySelectionMissedAtStartup() {
        // Nothing happens unless the service has flagged a fallback to Auto.
        if (!withContext(Dispatchers.IO) { Settings.vapenSelectionFallbackToAuto }) return
        withContext(Dispatchers.IO) {
            saveSelectionMissed(ConnectionSelection.AUTO)
            // The selection is saved as AUTO and the flag is cleared in the same IO block, so a
            // later call finds no flag.
            clearSelectionFallback()
        }
        render()
    }

    /** Saves [entry]/[regionId] with its member tag; false when the current config has no member for it. */
    suspend fun persistSelection(entry: String, regionId: String): Boolean {
        // A connection not in the current list gives a null connection and a null tag. savedTagFor
        // then yields null and nothing is written.
        val connection = ui.connections.firstOrNull { it.entry == entry && it.regionId == regionId }
        val config = withContext(Dispatchers.IO) { subscriptionRepo.readConfigTextOrEmpty() }
        val tag = connection?.let { ConnectionCatalog.resolveMemberTag(config, it) }
        val saved = ConnectionCatalog.savedTagFor(ConnectionCatalog.persistSelectionAction(connection, tag)) ?: return false
        withContext(Dispatchers.IO) {
            // The four settings are written in one persistAndBump, and the miss count restarts at
            // 0 for the new choice.
            persistAndBump {
                Settings.vapenEntry = entry
                Settings.vapenRegion = regionId
                Settings.vapenSelectedTag = saved
                Settings.vapenSelectionMisses = 0
            }
        }
        return true
    }

    private fun chooseConnection(connection: UiConnection) {
        // The bump supersedes any older change; the captured value is this change's own epoch.
        session.bump()
        val epoch = session.capture()
        lifecycleScope.launch {
            val config = withContext(Dispatchers.IO) { subscriptionRepo.readConfigTextOrEmpty() }
            // The action is decided from the current config text: Local switches within the
            // existing config, Reseed needs a new one.
            when (val action = ConnectionCatalog.changeEntryAction(config, connection)) {
                is ConnectionCatalog.ChangeEntryAction.Local -> {
                    // Read before the lock, so a running tunnel is switched in place.
                    val started = tunnel.status == Status.Started
                    // The lock is shared with the service. Reading the previous selection,
                    // applying the tag and persisting happen as one step, so the service never
                    // reads a half-written entry, region and tag.
                    val error = selectionLock.withLock {
                        val previous = withContext(Dispatchers.IO) { loadSavedSelection() }
                        // The running selector switches in place first; the choice is kept only when it took.
                        val applied = if (started) regionSelector.applyTag(action.tag) else action.tag
                        val kept = ConnectionSelection(connection.entry, connection.regionId, action.tag).afterApply(applied, previous)
                        when {
                            // A failed switch is reported before persistence, so nothing is saved.
                            applied == null -> "Не удалось переключить сервер"
                            !persistSelection(kept.entry, kept.region) -> "Этот сервер нельзя выбрать"
                            else -> null
                        }
                    }
                    if (error != null) {
                        ui = ui.copy(error = error)
                    } else if (started) {
                        // The protocol label is refreshed only after a successful switch of a
                        // running tunnel, and the old label is kept when none is active.
                        ui = ui.copy(protocolLabel = regionSelector.activeProtocolLabel() ?: ui.protocolLabel)
                    }
                    render()
                }

                // The reseed receives the epoch captured above, so a newer change can supersede
                // this one.
                ConnectionCatalog.ChangeEntryAction.Reseed -> reseed("Не удалось сменить сервер") { reseedActiveSubscription(connection, epoch) }
            }
        }
    }

    /** Persists a routing switch, then reseeds the config with it and reloads a running service. */
    private fun switchRouting(persist: () -> Unit) {
        // Bump and capture happen before the launch, so a reseed already in flight sees its epoch
        // become stale.
        session.bump()
        val epoch = session.capture()
        lifecycleScope.launch {
            // Settings are persisted before render, so the toggles show the new values while the
            // reseed runs.
            withContext(Dispatchers.IO) { persistAndBump(persist) }
            render()
            reseed("Не удалось применить режим") { reseedAfterPersist(epoch) }
        }
    }

    private fun refreshSubscriptionNow() {
        session.bump()
        val epoch = session.capture()
        lifecycleScope.launch { reseed("Не удалось обновить подписку") { reseedAfterPersist(epoch) } }
    }

    /**
     * ChangeEntry puts the machine into seeding first, and SeedDone in the finally block always
     * takes it out again, even on failure or cancellation.
     */
    private suspend fun reseed(failure: String, work: suspend () -> Unit) {
        dispatch(TunnelEvent.ChangeEntry)
        try {
            work()
        } catch (e: CancellationException) {
            // A newer change superseded this one.
        } catch (e: Exception) {
            ui = ui.copy(error = "$failure: ${e.message}")
        } finally {
            dispatch(TunnelEvent.SeedDone)
        }
        // Connections and stats are reloaded whatever the outcome, so the screen matches the
        // config actually on disk.
        loadConnections()
        refreshStats()
    }

    /** Reloads a running service with the new config, unless a newer change superseded this one. */
    suspend fun reloadAfterReseed(epoch: Int) {
        // A stale epoch or a tunnel that is not Started means no reload; only the latest change
        // reloads a running service.
        if (session.isCurrent(epoch) && tunnel.status == Status.Started) reloadAfterReseed()
    }

    // ---- stats and diagnostics

    private suspend fun refreshStats() {
        try {
            val jwt = withContext(Dispatchers.IO) { refreshStatsJwt() }
            // With an account token, stats come from the account. Otherwise they come from the
            // active subscription base.
            val stats = if (!jwt.isNullOrBlank()) {
                refreshStatsStats()
            } else {
                val base = activeSubBase()
                withContext(Dispatchers.IO) { refreshStatsSubscriptionStats(base) }
            }
            // A null result keeps the previous stats rather than clearing them.
            if (stats != null) ui = ui.copy(stats = stats)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ui = ui.copy(error = "Не удалось обновить статистику: ${e.message}")
        }
    }

    private fun sendDiagnostics() {
        // The current error text goes out with the report. The reply becomes a notice carrying the
        // incident number, or an error.
        Diagnostics(lifecycleScope).send(ui.error) { result ->
            ui = when (result) {
                is Diagnostics.Result.Ok -> ui.copy(notice = "Диагностика отправлена, номер обращения ${result.incident}")
                is Diagnostics.Result.Error -> ui.copy(error = "Не удалось отправить диагностику: ${result.message}")
            }
        }
    }

    /**
     * 15 000 ms is 15 seconds from the last ArmWatchdog effect.
     */
    private companion object {
        /** How long a cancelled start may take to report Started before it is stopped anyway. */
        const val WATCHDOG_MS = 15_000L
    }
}
