package io.nekohasekai.sfa

import android.content.ComponentName
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.nekohasekai.sfa.bg.BoxService
import io.nekohasekai.sfa.bg.VPNService
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.ui.ButtonPhase
import io.nekohasekai.sfa.vapen.AuthRepository
import io.nekohasekai.sfa.vapen.EpochGuard
import io.nekohasekai.sfa.vapen.SubscriptionRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVpnService
import signin.GoogleSignIn

/**
 * The qualifiers fix the screen at 400 by 900 dp for every test in the class.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h900dp")
class MainActivityTest {
    /**
     * An empty rule launches no activity; ActivityScenario does that in setUp, and the rule only
     * finds nodes and drives mainClock.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The single service instance; until delivers each VPNService start intent to it through
     * withIntent and startCommand.
     */
    private lateinit var service: ServiceController<VPNService>
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * Incremented before each delivered start command, so the first gets id 1 and every later one
     * a new id.
     */
    private var startId = 0

    @Before
    fun setUp() {
        TestSupport.withoutRoomInvalidationService()
        TestSupport.awaitStandIn()
        // Logging out and clearing the selected profile to -1 make the activity open on the login
        // screen, which firstStartShowsTheLoginScreen checks.
        runBlocking { AuthRepository.logout() }
        Settings.selectedProfile = -1L
        // routingSwitchesReseedAndLockPauseIsStored clicks each routing switch once and expects
        // vapenRuDirect to become false and blocked-only true, so these start values are required.
        Settings.vapenRuDirect = true
        Settings.vapenBlockedOnly = false
        // With the account property cleared, logInWithGoogle expects its first click to report a
        // cancelled sign-in.
        System.clearProperty(GoogleSignIn.ACCOUNT_PROPERTY)
        // As the system would: the user has allowed the VPN, the service exists, and the activity's binding reaches it.
        ShadowVpnService.setPrepareResult(null)
        // The binder is taken once and registered for the VPNService component name, so the
        // activity's later bindService gets this instance's binder.
        service = Robolectric.buildService(VPNService::class.java).create()
        val binder = service.get().onBind(Intent(Application.application, VPNService::class.java))
        shadowOf(Application.application).setComponentNameAndServiceForBindService(ComponentName(Application.application, VPNService::class.java), binder)
        // Launched only after the binding is registered; the activity's bind would not reach the
        // service otherwise.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity = it }
        // Robolectric lists the activity's binding among the started services; the system would not start it.
        while (shadowOf(Application.application).nextStartedService != null) Unit
        // Tests begin only once the session has loaded, so their first clicks see its screen.
        until { activity.ui.sessionLoaded }
    }

    @After
    fun tearDown() {
        // A non-empty live config means BoxService is still running. BoxService is static, so it
        // is stopped and awaited here to keep it from leaking into the next test.
        if (BoxService.getLiveConfigText().isNotEmpty()) {
            BoxService.stop()
            until { activity.ui.status == Status.Stopped }
        }
        scenario.close()
    }

    /** Waits, running the main looper's work and the services the app starts, as the system would. */
    private fun until(condition: () -> Boolean) {
        // Every wait gets 30 seconds; the failure message prints activity.ui so the stuck state is
        // visible.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out: ${activity.ui}" }
            // Each pass removes one queued start intent. Only VPNService intents are run as start
            // commands; any other intent is removed and dropped.
            shadowOf(Application.application).nextStartedService?.takeIf { it.component?.className == VPNService::class.java.name }
                ?.let { service.withIntent(it).startCommand(0, ++startId) }
            // Running the looper, moving the Compose clock 50 ms and sleeping 20 ms let
            // main-thread work, composition delays and background threads progress between checks.
            ShadowLooper.idleMainLooper()
            rule.mainClock.advanceTimeBy(50)
            Thread.sleep(20)
        }
    }

    /**
     * A substring match, so a line such as one ending in a day count still matches on its prefix.
     */
    private fun waitForText(text: String) = until { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        // Requiring a click action keeps the click off plain labels that show the same text.
        val matcher = hasText(text) and hasClickAction()
        until { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(matcher)[0].performClick()
    }

    private fun loginWithLink(link: String) {
        // The link field appears only after the add-subscription button, so that button is pressed
        // only when no text field is on screen yet.
        if (rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty()) click("Добавить подписку")
        until { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // The text is replaced, not appended, so a second call after a rejected link starts from
        // an empty field.
        rule.onNode(hasSetTextAction()).performTextReplacement(link)
        click("Продолжить")
    }

    private fun loginWithGoogle(account: String) {
        // The property must be set before the click, because the sign-in reads it then. The
        // connect button appearing marks the login as done.
        System.setProperty(GoogleSignIn.ACCOUNT_PROPERTY, account)
        click("Войти через Google")
        waitForText("Подключить")
    }

    private fun connect() {
        click("Подключить")
        // Waiting for the protocol label as well as Started lets callers assert on the label right
        // after connect.
        until { activity.ui.status == Status.Started && activity.ui.protocolLabel != null }
    }

    /**
     * Reads the selected profile's config from filesDir through a fresh EpochGuard; tests use it
     * to compare against the live config.
     */
    private fun config() = SubscriptionRepository(Application.application.filesDir, EpochGuard()).readConfigTextOrEmpty()

    @Test
    fun firstStartShowsTheLoginScreen() {
        rule.onNodeWithText("Войти через Google").assertExists()
        rule.onNodeWithText("Добавить подписку").assertExists()
    }

    @Test
    fun logInWithASubscriptionLink() {
        // The first link's host is rejected with an error. The second logs in, and the catalog
        // must list auto and then four entries in this order.
        loginWithLink("https://evil.example/sub/demo")
        waitForText("Это не ссылка на подписку Vapen")
        loginWithLink("https://gateway.service.example/sub/demo")
        waitForText("Подключить")
        waitForText("Осталось дней: 30")
        until { activity.ui.connections.map { it.id } == listOf("auto", "main-de", "main-fi", "main-nl", "bridge-ee") }
        rule.onNodeWithText("⚡ Авто").assertExists()
    }

    @Test
    fun logInWithGoogle() {
        // The first click runs with the account property still cleared and must end in a cancelled
        // sign-in.
        click("Войти через Google")
        waitForText("Вход через Google отменён")
        loginWithGoogle("gleb@example.com Глеб")
        rule.onNodeWithText("gleb@example.com").assertExists()
        assertTrue(activity.ui.jwtMode)
        waitForText("Трафик")
    }

    @Test
    fun connectAndDisconnect() {
        loginWithLink("https://gateway.service.example/sub/demo")
        waitForText("Подключить")
        connect()
        assertEquals("VLESS", activity.ui.protocolLabel)
        rule.onNodeWithText("Протокол: VLESS").assertExists()
        // The stand-in's probe hosts answer, so the check turns the button healthy.
        until { activity.ui.phase == ButtonPhase.Healthy }
        waitForText("Подключено")
        click("Отключить")
        until { activity.ui.status == Status.Stopped }
        waitForText("Отключено")
        // Disconnect while the service is still starting: the start completes, then it is stopped.
        click("Подключить")
        until { activity.ui.status == Status.Starting }
        click("Отключить")
        until { activity.ui.status == Status.Stopped && BoxService.getLiveConfigText().isEmpty() }
    }

    @Test
    fun chooseAConnection() {
        loginWithLink("https://gateway.service.example/sub/demo")
        waitForText("Подключить")
        // Connecting before the catalog is loaded would leave only the single auto entry to choose
        // from.
        until { activity.ui.catalogAuthoritative || activity.ui.connections.size > 1 }
        connect()
        click("⚡ Авто")
        click("🇫🇮 Финляндия")
        until { activity.ui.protocolLabel == "Trojan" && activity.ui.selectedId == "main-fi" }
        // The saved tag is the outbound tag, with flag and name joined and a number added, not the
        // label on the button.
        assertEquals("🇫🇮Финляндия 1", Settings.vapenSelectedTag)
        // Another entry's region needs that entry's config.
        click("🇫🇮 Финляндия")
        click("🇪🇪 Эстония")
        until { Settings.vapenEntry == "bridge" && Settings.vapenSelectedTag == "🇪🇪Эстония 1" }
        until { BoxService.getLiveConfigText().contains("🇪🇪Эстония 1") }
        // The service reapplies the selection after the reload, and the label follows it.
        until { activity.ui.protocolLabel == "Shadowsocks" }
        rule.onNodeWithText("Протокол: Shadowsocks").assertExists()
    }

    @Test
    fun routingSwitchesReseedAndLockPauseIsStored() {
        loginWithLink("https://gateway.service.example/sub/demo")
        waitForText("Подключить")
        connect()
        // The generation taken before the switch must grow, which shows the switch reseeded the
        // config rather than only saving the setting.
        val generation = Settings.vapenConfigGeneration
        click("Российские сайты напрямую")
        // Turning off direct Russian sites must remove the .xn--p1ai domain from the config.
        until { !Settings.vapenRuDirect && !config().contains(".xn--p1ai") && !activity.ui.seeding }
        assertTrue(Settings.vapenConfigGeneration > generation)
        click("Только заблокированные сайты через VPN")
        // With blocked-only on, the route's final outbound becomes direct.
        until { Settings.vapenBlockedOnly && JSONObject(config()).getJSONObject("route").optString("final") == "direct" }
        // The running service reloads the new config.
        until { BoxService.getLiveConfigText() == config() && !activity.ui.seeding }
        click("Пауза при блокировке экрана")
        until { Settings.vapenLockPause && activity.ui.lockPause }
    }

    @Test
    fun refreshDiagnoseAndLogOut() {
        loginWithGoogle("lena@example.com Лена")
        connect()
        assertTrue(config().isNotEmpty())
        // Each menu action closes the account menu, so it is reopened before every item.
        rule.onNodeWithContentDescription("Аккаунт").performClick()
        click("Обновить подписку")
        until { !activity.ui.seeding && activity.ui.stats != null }
        rule.onNodeWithContentDescription("Аккаунт").performClick()
        click("Диагностика")
        // Diagnostics must show a reply text that carries a reference number.
        waitForText("номер обращения INC-")
        rule.onNodeWithContentDescription("Аккаунт").performClick()
        click("Выйти")
        waitForText("Войти через Google")
        // Logging out must stop the service, empty the live config and clear the stored token.
        until { activity.ui.status == Status.Stopped && BoxService.getLiveConfigText().isEmpty() }
        assertEquals("", Settings.vapenJwt)
        // The next login fetches its own subscription: an expired one is refused, another one is seeded.
        loginWithLink("https://gateway.service.example/sub/old")
        waitForText("Не удалось загрузить подписку")
        rule.onNodeWithText("Войти через Google").assertExists()
        loginWithLink("https://gateway.service.example/sub/demo2")
        waitForText("Подключить")
        // The selected profile's remote URL must point at the second link, so the new login
        // replaced the earlier subscription and did not reuse it.
        assertTrue(runBlocking { ProfileManager.get(Settings.selectedProfile) }!!.typed.remoteURL.contains("/sub/demo2/"))
    }

    @Test
    fun theChatButtonOpensTheMessenger() {
        loginWithGoogle("mira@example.com Мира")
        // Opening chats must show the support conversation.
        rule.onNodeWithContentDescription("Чаты").performClick()
        waitForText("Поддержка Vapen")
    }
}
