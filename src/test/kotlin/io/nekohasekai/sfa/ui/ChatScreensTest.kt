/*
 * Drives the messenger UI in Compose under Robolectric against the chat API, with a newly
 * signed-in account for each test. The helpers create accounts through the sign-in helper and the
 * auth endpoint. They also call the chat API directly as any account to set up conversations,
 * messages and phone links. show then renders either the entry button or the messenger, depending
 * on the view model. The view model's coroutines run on the main looper, so every wait goes
 * through until, which pumps that looper and advances the Compose clock until a condition holds or
 * 20 seconds pass.
 */
package io.nekohasekai.sfa.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.activity.ComponentActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.nekohasekai.sfa.TestSupport
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.utils.HTTPClient
import io.nekohasekai.sfa.vapen.ApiHttp
import io.nekohasekai.sfa.vapen.ChatRepository
import io.nekohasekai.sfa.vapen.VapenContract
import java.net.URLEncoder
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import signin.GoogleSignIn

@RunWith(AndroidJUnit4::class)
class ChatScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * phone stays null until withPhone sets a verified number.
     */
    private class Account(val token: String, val name: String, var phone: String? = null)

    /**
     * The random suffix in the default email makes each call a new account, so tests share no
     * conversations, while passing an email reuses that account. The property is set before signIn
     * so the returned ID token carries this email and name, and the access token from the auth
     * reply authenticates every later call.
     */
    private fun account(name: String, email: String = "${name.lowercase()}${Random.nextInt(1_000_000)}@example.com"): Account {
        System.setProperty(GoogleSignIn.ACCOUNT_PROPERTY, "$email $name")
        val idToken = GoogleSignIn.signIn(VapenContract.GOOGLE_SERVER_CLIENT_ID).idToken
        val reply = runBlocking { ApiHttp.postJson("https://auth-server.example/auth/google", JSONObject().put("id_token", idToken).toString()) }
        return Account(JSONObject(reply.body).getString("access_token"), name)
    }

    /**
     * Paths are relative to the chat base, and the reply body is parsed as a JSON object, so every
     * endpoint used here must answer with an object.
     */
    private fun api(account: Account, method: String, path: String, body: String? = null) = runBlocking {
        JSONObject(ApiHttp.requestWithHostFallback(method, "https://api.example/chat$path", body, account.token).body)
    }

    /**
     * The prefix and seven random digits give a 12-character number, for example +79991234567, and
     * verifyThePhone slices it by these positions.
     */
    private fun newPhone() = "+7999" + Random.nextInt(1_000_000, 9_999_999)

    /** The person follows the verification link and shares their phone. */
    private fun follow(webLink: String, phone: String) =
        runCatching { HTTPClient.getStringOrNull("$webLink?phone=${URLEncoder.encode(phone, "UTF-8")}", 10_000) }

    private fun withPhone(account: Account) = account.apply {
        phone = newPhone()
        // Starting verification returns a web link, and following it with the new number binds
        // that number to the account.
        follow(api(this, "POST", "/phone/start", "{}").getString("web_link"), phone!!)
    }

    /**
     * Opening a direct chat needs the other account's phone, so that account must have gone
     * through withPhone first.
     */
    private fun directChat(from: Account, to: Account): Long = api(from, "POST", "/conversations", JSONObject().put("phone", to.phone).toString()).getLong("id")

    private fun say(from: Account, conv: Long, text: String) =
        api(from, "POST", "/conversations/$conv/messages", JSONObject().put("body", text).put("client_id", "${Random.nextLong()}").toString())

    private lateinit var me: Account
    private lateinit var model: ChatViewModel

    @Before
    fun setUp() {
        TestSupport.withoutRoomInvalidationService()
        TestSupport.awaitStandIn()
        me = account("Вера")
        Settings.vapenJwt = me.token
    }

    /**
     * The view model is kept in model so tests and until's timeout message can read its state.
     * Unread polling is launched only in the closed branch, so the effect leaves composition once
     * the messenger opens.
     */
    private fun show(viewModel: ChatViewModel = ChatViewModel()) {
        model = viewModel
        rule.setContent {
            VapenTheme {
                if (model.messengerOpen) {
                    MessengerScreen(model)
                } else {
                    ChatEntryButton(model.unreadTotal) { model.openMessenger() }
                    LaunchedEffect(Unit) { model.pollUnread() }
                }
            }
        }
    }

    private fun waitForText(text: String, substring: Boolean = false) =
        until { rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    /** Like Compose's waitUntil (the effects' clock moves on), but the main looper's posted work (the view model's coroutines) runs too. */
    private fun until(condition: () -> Boolean) {
        // The condition is checked again after each pump, and on timeout the failure message shows
        // the view model's lines and chat error.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out: ${model.lines} ${model.chatError}" }
            ShadowLooper.idleMainLooper()
            // Advancing the Compose clock by 50 ms lets delay-based effects move on, and the short
            // sleep gives work on other threads time to finish.
            rule.mainClock.advanceTimeBy(50)
            Thread.sleep(20)
        }
    }

    private fun openMessenger() {
        // The support conversation's title appearing in the list shows that the messenger has
        // opened.
        rule.onNodeWithContentDescription("Чаты").performClick()
        waitForText("Поддержка Vapen")
    }

    @Test
    fun openTheMessengerWithItsBadgesAndCloseIt() {
        // Both accounts need verified phones so the second one can open a direct chat by the first
        // one's number.
        withPhone(me)
        val olga = withPhone(account("Ольга"))
        say(olga, directChat(olga, me), "Привет")
        show()
        // The badge shows 1 for the single unread message before the messenger is opened.
        waitForText("1")
        openMessenger()
        waitForText("Ольга")
        rule.onNodeWithText("Привет").assertExists()
        rule.onNodeWithText("1").assertExists()
        // The back press must run on the UI thread; the test then waits for the view model to
        // report the messenger closed.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        until { !model.messengerOpen }
    }

    @Test
    fun openAChatLoadOlderAndMarkRead() {
        val olga = account("Ольга")
        val conv = api(olga, "GET", "/conversations").getJSONArray("conversations").getJSONObject(0).getLong("id")
        // The operator the stand-in is seeded with answers in her support thread: 60 unread for her.
        val operator = account("Оператор", "operator@vapen.example")
        // 60 messages are more than the first load, which the test expects to hold 50 lines.
        for (i in 1..60) say(operator, conv, "сообщение $i")
        assertEquals(60, api(olga, "GET", "/unread").getInt("unread_total"))
        Settings.vapenJwt = olga.token
        show()
        openMessenger()
        rule.onNodeWithText("сообщение 60").performClick()
        // Opening the chat loads the newest 50 lines, and scrolling to index 0 then asks for the
        // 10 older ones.
        until { model.lines.size == 50 }
        rule.onNode(hasScrollAction()).performScrollToIndex(0)
        until { model.lines.size == 60 }
        rule.onNode(hasScrollAction()).performScrollToIndex(0)
        // Once all 60 lines are loaded, a second scroll to the top brings the day header into
        // view.
        waitForText("Сегодня")
        // Reading the chat clears its unread count on the server, which is polled until the total
        // reaches 0, and the view model's own total must agree.
        until { api(olga, "GET", "/unread").getInt("unread_total") == 0 }
        assertEquals(0, model.unreadTotal)
    }

    @Test
    fun sendConfirmFailAndRetry() {
        withPhone(me)
        val olga = withPhone(account("Ольга"))
        val conv = directChat(olga, me)
        say(olga, conv, "Как дела?")
        show()
        openMessenger()
        rule.onNodeWithText("Как дела?").performClick()
        waitForText("Как дела?")
        rule.onNodeWithText("Сообщение").performTextInput("Хорошо")
        rule.onNodeWithContentDescription("Отправить").performClick()
        // A line counts as confirmed once it carries a server id, because pending lines have none.
        until { model.lines.lastOrNull()?.let { it.body == "Хорошо" && it.id != null } == true }
        // The other side blocks the chat, so the next send fails.
        api(olga, "POST", "/conversations/$conv/block")
        rule.onNodeWithText("Сообщение").performTextInput("Ты тут?")
        rule.onNodeWithContentDescription("Отправить").performClick()
        // The failed line shows a retry label, and the screen shows the blocked error.
        waitForText("! Повторить")
        rule.onNodeWithText("Чат заблокирован").assertExists()
        // The block is lifted through the API before the retry, so the resend can go through.
        runBlocking { ApiHttp.requestWithHostFallback("DELETE", "https://api.example/chat/conversations/$conv/block", null, olga.token) }
        rule.onNodeWithText("! Повторить").performSemanticsAction(SemanticsActions.OnClick)
        until { model.lines.last().let { it.body == "Ты тут?" && it.id != null } }
    }

    @Test
    fun blockFromTheMenuUnblockAndReport() {
        withPhone(me)
        val olga = withPhone(account("Ольга"))
        say(olga, directChat(olga, me), "Привет")
        show()
        openMessenger()
        rule.onNodeWithText("Привет").performClick()
        waitForText("Привет")
        // The top bar's second button is the menu.
        rule.onAllNodes(hasClickAction())[1].performClick()
        rule.onNodeWithText("Заблокировать").performClick()
        waitForText("Вы заблокировали этот чат.")
        // The unblock label starts with a space, so the exact-text lookup must include it.
        rule.onNodeWithText(" Разблокировать").performClick()
        // Waits until the blocked notice has left the screen.
        until { rule.onAllNodesWithText("Вы заблокировали этот чат.").fetchSemanticsNodes().isEmpty() }
        rule.onAllNodes(hasClickAction())[1].performClick()
        rule.onNodeWithText("Пожаловаться").performClick()
        rule.onNodeWithText("Отправить жалобу на этот чат?").assertExists()
        // The dialog's confirm button shares the report label, so the match is narrowed to
        // clickable nodes and the first of them is clicked.
        rule.onAllNodes(hasText("Пожаловаться") and hasClickAction())[0].performClick()
        // A toast confirms that the report was sent.
        until { ShadowToast.getTextOfLatestToast() == "Жалоба отправлена" }
    }

    @Test
    fun verifyThePhone() {
        // This number already belongs to another account, so giving it during verification must be
        // rejected.
        val taken = withPhone(account("Ольга")).phone!!
        show()
        openMessenger()
        rule.onNodeWithText("Подтвердить номер").performClick()
        waitForText("Ждём подтверждения…")
        // phoneStart holds the link for the verification that the screen started.
        follow(model.phoneStart!!.webLink, taken)
        // A number that is already taken shows a mismatch message, and the flow can be started
        // again.
        waitForText("Номер не совпадает")
        rule.onNodeWithText("Подтвердить номер").performClick()
        waitForText("Ждём подтверждения…")
        val phone = newPhone()
        follow(model.phoneStart!!.webLink, phone)
        waitForText("Ваш номер", substring = true)
        // For +79991234567, substring(5, 8) is 123, substring(8, 10) is 45 and substring(10) is
        // 67, so the label reads +7 999 123-45-67.
        rule.onNodeWithText("Ваш номер: +7 999 ${phone.substring(5, 8)}-${phone.substring(8, 10)}-${phone.substring(10)}").assertExists()
    }

    @Test
    fun anExpiredVerification() {
        // A client may ask for a short window; this one asks for one second.
        show(ChatViewModel(ChatRepository(transport = { m, u, b, t ->
            ApiHttp.requestWithHostFallback(m, u, if (u.endsWith("/phone/start")) "{\"expires_in\":1}" else b, t)
        })))
        // With a one-second window the screen reaches the expired state by itself, without the
        // link ever being followed.
        openMessenger()
        rule.onNodeWithText("Подтвердить номер").performClick()
        waitForText("Время подтверждения истекло")
    }

    @Test
    fun newChatByPhone() {
        withPhone(me)
        val olga = withPhone(account("Ольга"))
        show()
        openMessenger()
        // Replaces the whole text of the phone field and submits, so each call starts from a clean
        // field.
        fun create(phone: String) {
            rule.onNode(hasSetTextAction()).performTextReplacement(phone)
            rule.onNodeWithText("Создать").performClick()
        }
        rule.onNodeWithContentDescription("Новый чат").performClick()
        // An unused random number finds no user, and the screen offers an invitation instead.
        create(newPhone())
        waitForText("Пользователь с таким номером не найден")
        rule.onNodeWithText("Пригласить").assertExists()
        // 123 is rejected as an invalid number, and the account's own number is refused next.
        create("123")
        waitForText("Неверный номер телефона")
        create(me.phone!!)
        waitForText("Это ваш собственный номер")
        create(olga.phone!!)
        // A valid number of another account opens the conversation, titled with that account's
        // display name.
        until { model.open?.title == "Ольга" }
        // Closing the conversation returns to the list so that a new chat can be started again.
        model.closeConversation()
        rule.onNodeWithContentDescription("Новый чат").performClick()
        create(newPhone())
        waitForText("Пользователь с таким номером не найден")
        create(newPhone())
        // The test expects this lookup, coming after the earlier ones, to get the rate-limit
        // message.
        waitForText("Слишком часто, попробуйте позже")
    }

    @Test
    fun copyAMessageAndUnlinkThePhone() {
        withPhone(me)
        show()
        openMessenger()
        // Opens the support conversation through its text in the list.
        rule.onNodeWithText("Напишите нам, если что-то не работает").performClick()
        rule.onNodeWithText("Сообщение").performTextInput("Скопируй меня")
        rule.onNodeWithContentDescription("Отправить").performClick()
        // The line must have a server id before it is long-pressed.
        until { model.lines.lastOrNull()?.id != null }
        rule.onNodeWithText("Скопируй меня").performTouchInput { longClick() }
        rule.onNodeWithText("Копировать").performClick()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text is read back from the system clipboard.
        assertEquals("Скопируй меня", clipboard.primaryClip!!.getItemAt(0).text.toString())
        model.closeConversation()
        // After the chat closes, the unlink action shows because the account has a phone.
        waitForText(" Отвязать")
        rule.onNodeWithText(" Отвязать").performClick()
        rule.onNodeWithText("Отвязать номер телефона от аккаунта?").assertExists()
        // Exact matching skips the action label that starts with a space, so this click hits the
        // dialog's confirm button.
        rule.onAllNodes(hasText("Отвязать") and hasClickAction())[0].performClick()
        // Once the number is unlinked, the verify action is offered again.
        waitForText("Подтвердить номер")
    }
}
