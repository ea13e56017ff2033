/*
 * Compose screens for an in-app messenger, driven entirely by a ChatViewModel. MessengerScreen
 * shows either the conversation list or one open conversation, depending on model.open, and routes
 * the back button to close whichever is showing. The screens read model state and pass user
 * actions back to the model. They keep only local UI flags such as dialogs, menus and the message
 * draft. Background polling of the list, phone verification and messages goes through
 * WhileLifecycle, so it is suspended below STARTED and restarted when its key changes. Dates and
 * times are formatted with a fixed Russian locale.
 */
package io.nekohasekai.sfa.ui

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import io.nekohasekai.sfa.R
import io.nekohasekai.sfa.vapen.ChatConv
import io.nekohasekai.sfa.vapen.ChatLine
import io.nekohasekai.sfa.vapen.ChatRow
import io.nekohasekai.sfa.vapen.ChatTime
import io.nekohasekai.sfa.vapen.ChatTimeline
import io.nekohasekai.sfa.vapen.DayLabel
import io.nekohasekai.sfa.vapen.PhoneStart
import io.nekohasekai.sfa.vapen.SendState
import io.nekohasekai.sfa.vapen.ChatModelsKt.formatPhone
import io.nekohasekai.sfa.vapen.ChatModelsKt.unreadBadge
import kotlinx.coroutines.CoroutineScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Fixed locale for every SimpleDateFormat in this file, so month names and formats do not follow
 * the device language.
 */
private val ruLocale = Locale.forLanguageTag("ru")

/// Runs [block] while the lifecycle is at least [state]; restarts when [key] changes.
@Composable
fun WhileLifecycle(
  key: Any?,
  state: Lifecycle.State = Lifecycle.State.STARTED,
  block: suspend CoroutineScope.() -> Unit,
) {
  val owner = LocalLifecycleOwner.current
  // Keyed on both owner and key: a new lifecycle owner or a new key cancels the running coroutine
  // and starts over. repeatOnLifecycle cancels block when the lifecycle drops below state and
  // launches it again on return, so block may run many times and must tolerate being restarted.
  LaunchedEffect(owner, key) {
    owner.repeatOnLifecycle(state, block)
  }
}

/**
 * Chat icon button with an optional unread badge overlapping its top-right corner, shifted 10dp
 * right and 6dp up.
 */
@Composable
fun ChatEntryButton(unread: Int, onClick: () -> Unit) {
  IconButton(onClick = onClick) {
    Box {
      Icon(
        ChatIcons.Chat,
        stringResource(R.string.chat_title),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
      )
      // unreadBadge yields the badge text, or null when no badge is drawn.
      val badge = unreadBadge(unread)
      if (badge != null) {
        UnreadBadge(badge, Modifier.align(Alignment.TopEnd).offset(10.dp, (-6).dp))
      }
    }
  }
}

/**
 * Root of the messenger. It shows a pending toast, pads for system bars, and picks the list or the
 * open conversation.
 */
@Composable
fun MessengerScreen(model: ChatViewModel) {
  val context = LocalContext.current
  val toast = model.toast
  // Keyed on the toast value, so the effect fires only when model.toast changes. consumeToast is
  // called after showing so the model can clear it; the same text set twice in a row without an
  // intervening change would not show twice.
  LaunchedEffect(toast) {
    val message = model.toast
    if (message != null) {
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
      model.consumeToast()
    }
  }
  // safeDrawing insets keep both screens clear of status, navigation and cutout areas.
  Box(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)) {
    val open = model.open
    if (open != null) {
      // Only the composed branch registers a BackHandler, so back first closes an open
      // conversation and only then closes the messenger.
      BackHandler { model.closeConversation() }
      ConversationScreen(model, open)
    } else {
      BackHandler { model.closeMessenger() }
      ChatListScreen(model)
    }
  }
}

/**
 * Conversation list screen, with the phone-verification card, the new-chat sheet and the
 * unlink-phone confirmation.
 */
@Composable
private fun ChatListScreen(model: ChatViewModel) {
  val context = LocalContext.current
  // The new-chat sheet flag survives configuration changes via rememberSaveable; the unlink dialog
  // flag does not.
  var newChatOpen by rememberSaveable { mutableStateOf(false) }
  var unlinkConfirm by remember { mutableStateOf(false) }
  val me = model.me
  val phone = me?.phone
  // The key is Unit and never changes, so pollList runs for the whole time this screen is composed
  // and at least STARTED.
  WhileLifecycle(Unit) { model.pollList() }
  val phoneStart = model.phoneStart
  // Verification polling is composed only while a phone verification is pending. Keying on the
  // nonce restarts polling for a new attempt, and leaving composition when phoneStart becomes null
  // cancels it.
  if (phoneStart != null) {
    WhileLifecycle(phoneStart.nonce) { model.pollPhone(phoneStart.nonce) }
  }
  Column(Modifier.fillMaxSize()) {
    TopBar(stringResource(R.string.chat_title), null, model::closeMessenger) {
      // Starting a new chat is offered only once a phone number is linked.
      if (phone != null) {
        IconButton(onClick = {
          model.clearNewChatError()
          newChatOpen = true
        }) {
          Icon(Icons.Filled.Add, stringResource(R.string.chat_new))
        }
      }
    }
    val list = model.list
    // The list needs both the user and the conversation list; until both exist, a spinner or the
    // failure text is shown instead.
    if (me != null && list != null) {
      // Splits the conversations into support threads and others, keeping the order of
      // list.conversations in each group.
      val support = list.conversations.filter { it.isSupport }
      val others = list.conversations.filter { !it.isSupport }
      LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Operators get every support thread under a header, and the header and divider appear
        // only when at least one support thread exists.
        if (me.isOperator) {
          if (support.isNotEmpty()) {
            item(key = "ops") { SectionHeader(stringResource(R.string.chat_section_support)) }
            items(support, key = { it.id }) { conv -> ConvRow(conv, { model.openConversation(it) }) }
            item(key = "ops-div") { HorizontalDivider() }
          }
        } else {
          // Non-operators see only their own support thread.
          items(support.take(1), key = { it.id }) { conv ->
            ConvRow(conv, { model.openConversation(it) }, showHint = true)
          }
          // For non-operators this divider is drawn even when there is no support thread.
          item(key = "sup-div") { HorizontalDivider() }
        }
        if (phone == null) {
          // The verification card uses openTelegram as its start callback.
          item(key = "verify") { PhoneCard(model) { openTelegram(context, it) } }
        }
        // Ordinary conversations are listed whether or not a phone is linked.
        items(others, key = { it.id }) { conv -> ConvRow(conv, { model.openConversation(it) }) }
        if (phone != null) {
          // The empty-state text appears only for a user with a linked phone and no ordinary
          // conversations.
          if (others.isEmpty()) {
            item(key = "empty") {
              Text(
                stringResource(R.string.chat_empty),
                modifier = Modifier.fillMaxWidth().padding(24.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
              )
            }
          }
          // Fixed string keys such as "phone", "verify" and "empty" share one key space with the
          // conversation ids, and every key in a LazyColumn must be unique.
          item(key = "phone") {
            Row(
              Modifier.fillMaxWidth().padding(16.dp),
              horizontalArrangement = Arrangement.Center,
              verticalAlignment = Alignment.CenterVertically,
            ) {
              Text(
                stringResource(R.string.chat_my_phone, formatPhone(phone)),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
              )
              // Tapping here only opens the confirmation dialog; unlinkPhone runs from the
              // dialog's confirm button.
              Text(
                " " + stringResource(R.string.chat_unlink),
                modifier = Modifier.clickable { unlinkConfirm = true },
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall,
              )
            }
          }
        }
      }
    } else {
      Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        // The failure text replaces the spinner only when listFailed is set while the data is
        // still missing.
        if (model.listFailed) {
          Text(
            stringResource(R.string.chat_load_failed),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
          )
        } else {
          CircularProgressIndicator()
        }
      }
    }
  }
  if (newChatOpen) {
    NewChatSheet(model, onDismiss = { newChatOpen = false })
  }
  if (unlinkConfirm) {
    // Confirming hides the dialog first and then calls unlinkPhone.
    AlertDialog(
      onDismissRequest = { unlinkConfirm = false },
      confirmButton = {
        TextButton(onClick = {
          unlinkConfirm = false
          model.unlinkPhone()
        }) { Text(stringResource(R.string.chat_unlink)) }
      },
      dismissButton = {
        TextButton(onClick = { unlinkConfirm = false }) { Text(stringResource(android.R.string.cancel)) }
      },
      title = { Text(stringResource(R.string.chat_unlink)) },
      text = { Text(stringResource(R.string.chat_unlink_text)) },
    )
  }
}

/**
 * One list row: a round avatar, then the title and time, then a preview line with the unread
 * badge, plus an optional third line for support threads.
 */
@Composable
private fun ConvRow(conv: ChatConv, onOpen: (ChatConv) -> Unit, showHint: Boolean = false) {
  Row(
    Modifier.fillMaxWidth().clickable { onOpen(conv) }.padding(horizontal = 16.dp, vertical = 10.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Box(
      Modifier
        .size(44.dp)
        .background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
      contentAlignment = Alignment.Center,
    ) {
      // Support threads show an icon; other conversations show initials derived from the title.
      if (conv.isSupport) {
        Icon(ChatIcons.Support, null, tint = MaterialTheme.colorScheme.onPrimaryContainer)
      } else {
        Text(
          initials(conv.title),
          color = MaterialTheme.colorScheme.onPrimaryContainer,
          fontWeight = FontWeight.SemiBold,
        )
      }
    }
    Spacer(Modifier.width(12.dp))
    Column(Modifier.weight(1f)) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        // The title is bold whenever the conversation has unread messages.
        Text(
          conv.title,
          modifier = Modifier.weight(1f),
          fontWeight = if (conv.unread > 0) FontWeight.SemiBold else FontWeight.Normal,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
          style = MaterialTheme.typography.bodyLarge,
        )
        val lastMessage = conv.lastMessage
        if (lastMessage != null) {
          // parseMillis returns null for a timestamp it cannot read, and the time label is then
          // left out.
          val millis = ChatTime.parseMillis(lastMessage.createdAt)
          if (millis != null) {
            Text(
              listTime(millis),
              color = MaterialTheme.colorScheme.onSurfaceVariant,
              style = MaterialTheme.typography.labelSmall,
            )
          }
        }
      }
      Row(verticalAlignment = Alignment.CenterVertically) {
        // Preview fallback: the last message body; otherwise the support hint when showHint is
        // set; otherwise the subtitle; otherwise an empty string.
        val preview = conv.lastMessage?.body
          ?: if (showHint) stringResource(R.string.chat_support_hint) else (conv.subtitle ?: "")
        Text(
          preview,
          modifier = Modifier.weight(1f),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
          style = MaterialTheme.typography.bodyMedium,
        )
        val badge = unreadBadge(conv.unread)
        if (badge != null) {
          Spacer(Modifier.width(8.dp))
          UnreadBadge(badge)
        }
      }
      // The subtitle gets its own line only for support rows outside hint mode that have a last
      // message. Without a last message, a non-hint row already shows the subtitle as its preview.
      if (conv.isSupport && !showHint && conv.lastMessage != null) {
        val subtitle = conv.subtitle
        if (subtitle != null) {
          Text(
            subtitle,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
          )
        }
      }
    }
  }
}

/**
 * A pill-shaped badge. The caller's modifier comes before the background, so align and offset move
 * the whole pill.
 */
@Composable
private fun UnreadBadge(text: String, modifier: Modifier = Modifier) {
  Box(
    modifier
      .background(MaterialTheme.colorScheme.error, CircleShape)
      .padding(horizontal = 5.dp, vertical = 1.dp),
    contentAlignment = Alignment.Center,
  ) {
    Text(
      text,
      color = MaterialTheme.colorScheme.onError,
      style = MaterialTheme.typography.labelSmall,
    )
  }
}

@Composable
private fun SectionHeader(text: String) {
  Text(
    text,
    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    style = MaterialTheme.typography.labelLarge,
  )
}

/**
 * Top bar with a back button, a title column that takes all remaining width, and caller-supplied
 * actions at the end. The subtitle line is omitted when the subtitle is null.
 */
@Composable
private fun TopBar(
  title: String,
  subtitle: String?,
  onBack: () -> Unit,
  actions: @Composable () -> Unit = {},
) {
  Row(
    Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    IconButton(onClick = onBack) {
      Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
    }
    Column(Modifier.weight(1f)) {
      Text(
        title,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.titleLarge,
      )
      if (subtitle != null) {
        Text(
          subtitle,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          maxLines = 1,
          style = MaterialTheme.typography.bodySmall,
        )
      }
    }
    actions()
  }
}

/**
 * The open conversation: timeline, error line, the composer or a banner, and for non-support chats
 * a block/report menu.
 */
@Composable
private fun ConversationScreen(model: ChatViewModel, conv: ChatConv) {
  val context = LocalContext.current
  var menuOpen by remember { mutableStateOf(false) }
  var reportConfirm by remember { mutableStateOf(false) }
  // The draft is saved across configuration changes and keyed on conv.id, so switching
  // conversations starts with an empty draft.
  var text by rememberSaveable(conv.id) { mutableStateOf("") }
  val listState = rememberLazyListState()
  // Message polling restarts whenever a different conversation is opened.
  WhileLifecycle(conv.id) { model.pollMessages(conv.id) }
  val lines = model.lines
  // Rows are rebuilt only when the lines object changes. The current time is captured at that
  // moment, so Today and Yesterday labels update only on the next change to lines.
  val rows = remember(lines) { ChatTimeline.rows(lines, System.currentTimeMillis(), TimeZone.getDefault()) }
  // Reset to true for each conversation, so its first rows scroll to the end.
  var atBottom by remember(conv.id) { mutableStateOf(true) }
  LaunchedEffect(listState) {
    // The user counts as at the bottom when the list cannot scroll further forward, that is, when
    // the last item is fully in view.
    snapshotFlow { !listState.canScrollForward }.collect { atBottom = it }
  }
  // Follow new rows only while the user is already at the bottom.
  LaunchedEffect(rows.lastOrNull()?.key) {
    // Keyed on the last row's key, so this runs when a row is appended or the last row is
    // replaced. Rows prepended above by loading older messages do not change the key and do not
    // scroll.
    if (rows.isNotEmpty() && atBottom) {
      listState.animateScrollToItem(rows.lastIndex)
    }
  }
  LaunchedEffect(listState, conv.id) {
    // snapshotFlow emits only when the value changes, so loadOlder is called once each time the
    // list reaches its first item. That includes the start, while the list is still at index 0.
    snapshotFlow { listState.firstVisibleItemIndex == 0 }.collect { if (it) model.loadOlder() }
  }
  // imePadding lifts the whole column, composer included, above the on-screen keyboard.
  Column(Modifier.fillMaxSize().imePadding()) {
    TopBar(conv.title, conv.subtitle?.let { formatPhone(it) }, model::closeConversation) {
      // Block and report are offered only in non-support conversations.
      if (!conv.isSupport) {
        Box {
          IconButton(onClick = { menuOpen = true }) {
            Icon(Icons.Filled.MoreVert, null)
          }
          DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            // The label reflects the current blocked state, and clicking requests the opposite
            // state.
            DropdownMenuItem(
              text = { Text(stringResource(if (conv.blocked) R.string.chat_unblock else R.string.chat_block)) },
              onClick = {
                menuOpen = false
                model.setBlocked(!conv.blocked)
              },
            )
            DropdownMenuItem(
              text = { Text(stringResource(R.string.chat_report)) },
              onClick = {
                menuOpen = false
                reportConfirm = true
              },
            )
          }
        }
      }
    }
    Box(Modifier.weight(1f).fillMaxWidth()) {
      val chatLoaded = model.chatLoaded
      // Precedence: failure text only before the first successful load, then the spinner, then the
      // support-empty text. A non-support chat with no rows shows an empty list.
      if (!chatLoaded && model.chatFailed) {
        Text(
          stringResource(R.string.chat_load_failed),
          modifier = Modifier.align(Alignment.Center).padding(24.dp),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          textAlign = TextAlign.Center,
        )
      } else if (!model.chatLoaded) {
        CircularProgressIndicator(Modifier.align(Alignment.Center))
      } else if (rows.isEmpty() && conv.isSupport) {
        Text(
          stringResource(R.string.chat_support_empty),
          modifier = Modifier.align(Alignment.Center).padding(24.dp),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          textAlign = TextAlign.Center,
        )
      } else {
        LazyColumn(
          modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
          state = listState,
        ) {
          // Each row is a day separator or a message bubble, keyed by the row's own key so items
          // keep their identity when older rows are prepended.
          items(rows, key = { it.key }) { row ->
            when (row) {
              is ChatRow.Day -> Text(
                dayText(row.label),
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelSmall,
              )
              is ChatRow.Line -> Bubble(row.line, { model.retry(it) }, { copyText(context, it) })
            }
          }
        }
      }
    }
    // chatError holds a string resource id, resolved here.
    val chatError = model.chatError
    if (chatError != null) {
      Text(
        stringResource(chatError),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        color = MaterialTheme.colorScheme.error,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall,
      )
    }
    val me = model.me
    // Composer choice: non-support, unblocked chats show a phone-required banner when the known
    // user has no phone; blocked chats show an unblock banner; otherwise the input row. Support
    // chats never require a phone, and when me is null the input row is shown.
    if (!conv.isSupport && !conv.blocked && me != null && me.phone == null) {
      Text(
        stringResource(R.string.chat_phone_required),
        modifier = Modifier
          .fillMaxWidth()
          .background(MaterialTheme.colorScheme.surfaceVariant, RectangleShape)
          .padding(16.dp),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium,
      )
    } else if (conv.blocked) {
      Row(
        Modifier
          .fillMaxWidth()
          .background(MaterialTheme.colorScheme.surfaceVariant, RectangleShape)
          .padding(16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Text(stringResource(R.string.chat_blocked_banner), style = MaterialTheme.typography.bodyMedium)
        Text(
          " " + stringResource(R.string.chat_unblock),
          modifier = Modifier.clickable { model.setBlocked(false) },
          color = MaterialTheme.colorScheme.primary,
          style = MaterialTheme.typography.bodyMedium,
        )
      }
    } else {
      Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.Bottom) {
        OutlinedTextField(
          value = text,
          onValueChange = { text = it },
          modifier = Modifier.weight(1f),
          placeholder = { Text(stringResource(R.string.chat_message_hint)) },
          maxLines = 5,
        )
        // Sending clears the draft and sets atBottom to true, so the new row scrolls into view
        // even if the user had scrolled up. The button is disabled only for blank text; the text
        // is sent as typed.
        IconButton(
          onClick = {
            model.send(text)
            text = ""
            atBottom = true
          },
          enabled = text.isNotBlank(),
        ) {
          Icon(
            ChatIcons.Send,
            stringResource(R.string.chat_send),
            tint = if (text.isNotBlank()) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
          )
        }
      }
    }
  }
  if (reportConfirm) {
    // Confirming hides the dialog first and then calls report.
    AlertDialog(
      onDismissRequest = { reportConfirm = false },
      confirmButton = {
        TextButton(onClick = {
          reportConfirm = false
          model.report()
        }) { Text(stringResource(R.string.chat_report)) }
      },
      dismissButton = {
        TextButton(onClick = { reportConfirm = false }) { Text(stringResource(android.R.string.cancel)) }
      },
      title = { Text(stringResource(R.string.chat_report)) },
      text = { Text(stringResource(R.string.chat_report_text)) },
    )
  }
}

/**
 * One message bubble. Own messages are right-aligned in the primary color; a long press opens a
 * copy menu; while sending the bubble is half transparent.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun Bubble(line: ChatLine, onRetry: (ChatLine) -> Unit, onCopy: (String) -> Unit) {
  var menuOpen by remember { mutableStateOf(false) }
  val fromMe = line.fromMe
  Column(
    Modifier.fillMaxWidth().padding(vertical = 2.dp),
    horizontalAlignment = if (fromMe) Alignment.End else Alignment.Start,
  ) {
    Box {
      Text(
        line.body,
        modifier = Modifier
          .widthIn(max = 300.dp)
          .graphicsLayer { alpha = if (line.state == SendState.Sending) 0.5f else 1f }
          .background(
            if (fromMe) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
            RoundedCornerShape(16.dp),
          )
          .combinedClickable(onLongClick = { menuOpen = true }, onClick = {})
          .padding(horizontal = 12.dp, vertical = 8.dp),
        color = if (fromMe) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyLarge,
      )
      DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
        DropdownMenuItem(
          text = { Text(stringResource(R.string.chat_copy)) },
          onClick = {
            menuOpen = false
            onCopy(line.body)
          },
        )
      }
    }
    // A failed message shows a tappable retry label in place of its time. Every other state,
    // Sending included, shows the clock time.
    if (line.state == SendState.Failed) {
      Text(
        "! " + stringResource(R.string.chat_retry),
        modifier = Modifier.clickable { onRetry(line) }.padding(4.dp),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.labelSmall,
      )
    } else {
      Text(
        clockTime(line.createdAtMillis),
        modifier = Modifier.padding(horizontal = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
      )
    }
  }
}

/**
 * Bottom sheet for starting a chat by phone number. The sheet opens fully expanded, and it offers
 * an invite share when the number is not found.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun NewChatSheet(model: ChatViewModel, onDismiss: () -> Unit) {
  val context = LocalContext.current
  // The query survives configuration changes. Each edit clears the previous error so that stale
  // errors do not linger.
  var query by rememberSaveable { mutableStateOf("") }
  ModalBottomSheet(
    onDismissRequest = onDismiss,
    sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
  ) {
    Column(Modifier.padding(horizontal = 20.dp).padding(bottom = 24.dp)) {
      Text(stringResource(R.string.chat_new), style = MaterialTheme.typography.titleMedium)
      Spacer(Modifier.height(12.dp))
      OutlinedTextField(
        value = query,
        onValueChange = {
          query = it
          model.clearNewChatError()
        },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(stringResource(R.string.chat_new_hint)) },
        isError = model.newChatError != null,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        singleLine = true,
      )
      val newChatError = model.newChatError
      if (newChatError != null) {
        Spacer(Modifier.height(6.dp))
        Text(
          stringResource(newChatError.text),
          color = MaterialTheme.colorScheme.error,
          style = MaterialTheme.typography.bodyMedium,
        )
        // Only the NotFound error offers sharing an invite.
        if (newChatError == NewChatError.NotFound) {
          TextButton(onClick = { shareInvite(context) }) {
            Text(stringResource(R.string.chat_invite))
          }
        }
      }
      Spacer(Modifier.height(12.dp))
      // createChat receives onDismiss so the model can close the sheet. The button is off for a
      // blank query and while a request is busy.
      Button(
        onClick = { model.createChat(query, onDismiss) },
        modifier = Modifier.fillMaxWidth(),
        enabled = query.isNotBlank() && !model.newChatBusy,
      ) {
        Text(stringResource(R.string.chat_create))
      }
    }
  }
}

/**
 * Verification card with two states: waiting with a cancel button while phoneStart is set,
 * otherwise an optional error and the verify button.
 */
@Composable
private fun PhoneCard(model: ChatViewModel, onStart: (PhoneStart) -> Unit) {
  Card(Modifier.fillMaxWidth().padding(16.dp)) {
    Column(Modifier.padding(16.dp)) {
      Text(stringResource(R.string.chat_phone_card_title), style = MaterialTheme.typography.titleMedium)
      Spacer(Modifier.height(6.dp))
      Text(stringResource(R.string.chat_phone_card_text), style = MaterialTheme.typography.bodyMedium)
      Spacer(Modifier.height(12.dp))
      if (model.phoneStart != null) {
        Row(verticalAlignment = Alignment.CenterVertically) {
          CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
          Spacer(Modifier.width(12.dp))
          Text(
            stringResource(R.string.chat_phone_waiting),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
          )
          TextButton(onClick = model::cancelPhoneVerification) {
            Text(stringResource(android.R.string.cancel))
          }
        }
      } else {
        val phoneError = model.phoneError
        if (phoneError != null) {
          Text(
            stringResource(phoneError),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium,
          )
          Spacer(Modifier.height(8.dp))
        }
        // startPhoneVerification receives onStart; from the list screen that is openTelegram,
        // which opens the returned links.
        Button(
          onClick = { model.startPhoneVerification(onStart) },
          modifier = Modifier.fillMaxWidth(),
          enabled = !model.phoneBusy,
        ) {
          Text(stringResource(R.string.chat_phone_verify))
        }
      }
    }
  }
}

/**
 * 24-hour clock in the default time zone, for example 14:05. A new formatter is created per call
 * because SimpleDateFormat is not thread-safe.
 */
private fun clockTime(millis: Long): String =
  SimpleDateFormat("HH:mm", ruLocale).format(Date(millis))

internal fun copyText(context: Context, text: String) {
  val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
  // "Vapen" is the clip's user-visible label; the copied text is the message body.
  clipboard.setPrimaryClip(ClipData.newPlainText("Vapen", text))
}

@Composable
private fun dayText(label: DayLabel): String = when (label) {
  DayLabel.Today -> stringResource(R.string.chat_today)
  DayLabel.Yesterday -> stringResource(R.string.chat_yesterday)
  is DayLabel.Date ->
    SimpleDateFormat(if (label.sameYear) "d MMMM" else "d MMMM yyyy", ruLocale).format(Date(label.millis))
}

/// Up to two uppercase first letters of the words that start with a letter, or "#".
private fun initials(name: String): String {
  // Splits on single spaces, so doubled spaces give empty words that the filter drops. For
  // example, "anna  bell 3x" gives "AB", and "  " gives "#".
  val letters = name.split(' ')
    .filter { it.firstOrNull()?.isLetter() == true }
    .take(2)
    .map { it.first().uppercaseChar() }
  if (letters.isEmpty()) return "#"
  return letters.joinToString("")
}

/**
 * Messages from today show the clock time; older ones show day and short month with no year, even
 * from earlier years.
 */
private fun listTime(millis: Long): String {
  if (ChatTimeline.dayLabel(millis, System.currentTimeMillis(), TimeZone.getDefault()) == DayLabel.Today) {
    return clockTime(millis)
  }
  return SimpleDateFormat("d MMM", ruLocale).format(Date(millis))
}

/// Tries the app deep link first, then the web link.
private fun openTelegram(context: Context, start: PhoneStart) {
  try {
    // Only ActivityNotFoundException from the deep link triggers the web link. Any failure of the
    // web link is ignored without notice.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(start.deepLink)))
  } catch (_: ActivityNotFoundException) {
    try {
      context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(start.webLink)))
    } catch (_: Throwable) {
    }
  }
}

/**
 * Shares the invite text through a chooser with no title. A failure to start the chooser is
 * ignored.
 */
private fun shareInvite(context: Context) {
  val intent = Intent(Intent.ACTION_SEND)
    .setType("text/plain")
    .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.chat_invite_text))
  try {
    context.startActivity(Intent.createChooser(intent, null))
  } catch (_: Throwable) {
  }
}
