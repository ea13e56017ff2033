/*
 * Holds the state of an in-app messenger for Compose screens: the session (the user, the
 * conversation list, unread count, phone verification) and the open conversation's message lines.
 * The UI drives polling by calling the suspend loops pollList, pollMessages, pollUnread and
 * pollPhone from its own coroutines. One-shot actions (send, retry, createChat, loadOlder,
 * setBlocked, report, unlinkPhone, startPhoneVerification) run as children of sessionJob. Every
 * repository call goes through api, which compares a generation counter before and after the call.
 * As a result, reset() both cancels pending work and discards any result that arrives after it.
 */
package io.nekohasekai.sfa.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.nekohasekai.sfa.R
import io.nekohasekai.sfa.vapen.ChatApiException
import io.nekohasekai.sfa.vapen.ChatConv
import io.nekohasekai.sfa.vapen.ChatConvList
import io.nekohasekai.sfa.vapen.ChatLine
import io.nekohasekai.sfa.vapen.ChatMe
import io.nekohasekai.sfa.vapen.ChatRepository
import io.nekohasekai.sfa.vapen.ChatTimeline
import io.nekohasekai.sfa.vapen.PhoneStart
import io.nekohasekai.sfa.vapen.SendState

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChatViewModel(
    private val repo: ChatRepository = ChatRepository(),
) : ViewModel() {
    // Session state
    var messengerOpen by mutableStateOf(false); private set
    /**
     * Written by three paths: pollUnread, refreshList (from the list response) and
     * markReadIfNeeded (after a local read update).
     */
    var unreadTotal by mutableIntStateOf(0); private set
    var me by mutableStateOf<ChatMe?>(null); private set
    var list by mutableStateOf<ChatConvList?>(null); private set
    var listFailed by mutableStateOf(false); private set
    var phoneStart by mutableStateOf<PhoneStart?>(null); private set
    var phoneBusy by mutableStateOf(false); private set
    /**
     * Holds a string resource id rather than text; phoneError, chatError and toast all follow this
     * pattern.
     */
    var phoneError by mutableStateOf<Int?>(null); private set
    var newChatBusy by mutableStateOf(false); private set
    var newChatError by mutableStateOf<NewChatError?>(null); private set

    // Open conversation state
    var open by mutableStateOf<ChatConv?>(null); private set
    var lines by mutableStateOf<List<ChatLine>>(emptyList()); private set
    var chatLoaded by mutableStateOf(false); private set
    var chatFailed by mutableStateOf(false); private set   // FIRST page load only
    var hasMore by mutableStateOf(false); private set
    var chatError by mutableStateOf<Int?>(null); private set
    var toast by mutableStateOf<Int?>(null); private set   // long-lived action results

    /**
     * Bumped only by reset(); api captures it before a call and compares it afterwards.
     */
    private var generation = 0
    // Cancelled wholesale whenever the session resets, so no completion from
    // the previous session can ever write into the next one.
    private var sessionJob: Job = SupervisorJob(viewModelScope.coroutineContext[Job])
    /**
     * Because each job's parent is the SupervisorJob, one failing child does not cancel its
     * siblings, while cancelling sessionJob stops them all.
     */
    private fun launchSession(block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(sessionJob, block = block)
    // Write-guard: a reset() while the call is in flight discards its result.
    private suspend fun <T> api(block: suspend ChatRepository.() -> T): T {
        // The generation is read before the suspend point, so a reset() during the request is
        // detected when it returns.
        val gen = generation
        val result = repo.block()
        if (gen != generation) {
            // Every caller rethrows CancellationException, so no state is written. In the poll
            // loops, which run in the caller's scope, the exception escapes and ends the loop.
            throw CancellationException("сессия сменилась")
        }
        return result
    }
    // Runs the block, rethrowing cancellation and reporting any other failure.
    private inline fun <T> guarded(onError: (Exception) -> Unit = {}, block: () -> T): T? =
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onError(e)
            null
        }
    /**
     * Stops overlapping loadOlder requests; only openConversation clears it besides the request's
     * own completion.
     */
    private var loadingOlder = false
    // Highest server message id seen in the open chat; drives the incremental
    // poll and the read receipts.
    internal var pollCursor: Long? = null
    /**
     * The last cursor sent as a read receipt, so the same position is not marked read twice.
     */
    private var lastReadSent = 0L

    /**
     * The pending line keyed by clientId is either confirmed with the server message or marked
     * Failed; retry reuses the same clientId.
     */
    private fun deliver(conversationId: Long, clientId: String, body: String) {
        chatError = null
        launchSession {
            try {
                val msg = api { deliverMessage(conversationId, body, clientId) }
                // Skips the update if the user switched conversations during the request, so lines
                // from another chat are never touched.
                if (open?.id == conversationId) {
                    lines = ChatTimeline.confirm(lines, clientId, msg)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (open?.id == conversationId) {
                    lines = ChatTimeline.setState(lines, clientId, SendState.Failed)
                    if (e is ChatApiException) {
                        // Any other detail or exception type leaves only the Failed state on the
                        // line.
                        when {
                            // One-shot feedback for the server-side blockers; the
                            // failed bubble keeps its retry.
                            e.detail == "blocked" -> chatError = R.string.chat_send_blocked
                            e.detail == "phone_required" -> chatError = R.string.chat_phone_required
                        }
                    }
                }
            }
        }
    }

    private suspend fun refreshList() {
        try {
            // Fetched once per session, since reset() sets me back to null.
            if (me == null) me = api { fetchMe() }
            list = api { fetchList() }
            unreadTotal = list!!.unreadTotal
            listFailed = false
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // The previous list is kept on screen; only the flag changes.
            listFailed = true
        }
    }

    /**
     * Leaves pollCursor and lastReadSent alone; openConversation resets those, and a running
     * pollMessages loop returns once open no longer matches.
     */
    fun closeConversation() {
        open = null
        lines = emptyList()
        chatLoaded = false
    }

    fun reset() {
        // Bumping the generation first makes in-flight calls outside sessionJob (the poll loops)
        // also discard their results.
        generation++
        sessionJob.cancel()
        sessionJob = SupervisorJob(viewModelScope.coroutineContext[Job])
        messengerOpen = false
        unreadTotal = 0
        me = null
        list = null
        listFailed = false
        phoneStart = null
        phoneBusy = false
        phoneError = null
        newChatBusy = false
        newChatError = null
        closeConversation()
        toast = null
    }

    /** The list loop — refresh on entry, then every 5 s. */
    suspend fun pollList() {
        // Never returns normally; it ends only when the caller's coroutine is cancelled or api
        // throws after a reset.
        while (true) {
            refreshList()
            delay(POLL_INTERVAL_MS)
        }
    }

    /** The open chat's polling loop — gap-refetch on the first pass, then tails. */
    suspend fun pollMessages(conversationId: Long) {
        while (true) {
            // Rechecked each pass so the loop stops when another conversation is opened or the
            // chat is closed.
            if (open?.id != conversationId) return
            val result = try {
                // Before the first successful page it loads the latest page; after that it asks
                // only for messages after pollCursor.
                if (chatLoaded) api { pollPageSince(conversationId, pollCursor) }
                else api { pollPageLatest(conversationId) }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Once any page has loaded, later failures are silent and polling simply retries.
                if (!chatLoaded) chatFailed = true   // initial load only
                delay(MESSAGES_POLL_MS)
                continue
            }
            try {
                if (open?.id != conversationId) return
                lines = ChatTimeline.mergeServer(lines, result.messages)
                // For example, cursor 40 with new ids 41..43 gives 43; an empty page leaves 40;
                // null with an empty page stays null.
                pollCursor = listOfNotNull(pollCursor, result.messages.maxOfOrNull { it.id })
                    .maxOrNull()
                if (!chatLoaded) {
                    hasMore = result.hasMore
                    chatLoaded = true
                    chatFailed = false
                }
                // If the receipt fails, the second catch runs, lastReadSent is unchanged and the
                // receipt is retried on the next pass.
                markReadIfNeeded(conversationId)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                if (!chatLoaded) chatFailed = true
                delay(MESSAGES_POLL_MS)
                continue
            }
            delay(MESSAGES_POLL_MS)
        }
    }

    private suspend fun markReadIfNeeded(conversationId: Long) {
        val cursor = pollCursor ?: return
        // For example, cursor 43 with lastReadSent 40 sends a receipt and stores 43; the next pass
        // at 43 skips it.
        if (cursor <= lastReadSent) return
        api { markReadRequest(conversationId, cursor) }
        lastReadSent = cursor
        list = list?.let { ChatTimeline.markReadLocally(it, conversationId) }
        // With no list loaded, the previous unread count is kept.
        unreadTotal = list?.unreadTotal ?: unreadTotal
    }

    fun closeMessenger() {
        closeConversation()
        messengerOpen = false
    }

    fun openMessenger() {
        messengerOpen = true
    }

    fun consumeToast() {
        toast = null
    }

    /**
     * Failures keep the last known count; the loop tries again after a minute.
     */
    suspend fun pollUnread() {
        while (true) {
            try {
                unreadTotal = api { fetchUnread() }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
            }
            delay(UNREAD_POLL_MS)
        }
    }

    fun clearNewChatError() { newChatError = null }

    /**
     * Clears every per-chat field, so the next pollMessages pass takes the latest-page path. With
     * lastReadSent at 0, the first loaded page triggers a receipt.
     */
    fun openConversation(conv: ChatConv) {
        open = conv
        lines = emptyList()
        chatLoaded = false
        chatFailed = false
        hasMore = false
        loadingOlder = false
        lastReadSent = 0
        pollCursor = null
        chatError = null
    }

    fun createChat(phone: String, onCreated: () -> Unit) {
        // Blocks double submits while a request is running.
        if (newChatBusy) return
        newChatBusy = true
        newChatError = null
        launchSession {
            try {
                val conv = api { createConversation(phone) }
                // The callback runs before the conversation is opened; if it throws, the failure
                // is reported as a new-chat error.
                onCreated()
                openConversation(conv)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Branch order decides overlaps: a 429 whose detail is "self" maps to Self, and a
                // 404 with any detail maps to NotFound.
                newChatError = when {
                    e !is ChatApiException -> NewChatError.Failed
                    e.detail == "not_found" || e.code == 404 -> NewChatError.NotFound
                    e.detail == "invalid_phone" || e.code == 422 -> NewChatError.Invalid
                    e.detail == "self" -> NewChatError.Self
                    e.code == 429 -> NewChatError.RateLimited
                    else -> NewChatError.Failed
                }
            }
            // Not reached on cancellation; reset() clears the flag in that case.
            newChatBusy = false
        }
    }

    fun loadOlder() {
        val current = open ?: return
        if (!chatLoaded || !hasMore || loadingOlder) return
        // The id returned by ChatTimeline.firstServerId is the paging anchor; with no server line
        // yet there is nothing to page from.
        val before = ChatTimeline.firstServerId(lines) ?: return
        loadingOlder = true
        launchSession {
            try {
                val page = api { loadOlderPage(current, before) }
                if (open?.id == current.id) {
                    lines = ChatTimeline.mergeServer(lines, page.messages)
                    hasMore = page.hasMore
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Transient — scrolling up again retries.
            }
            // Cleared after success or error so the next scroll can request again.
            loadingOlder = false
        }
    }

    fun send(text: String) {
        val current = open ?: return
        val body = text.trim()
        if (body.isEmpty()) return
        // A fresh random id links the pending line to its later confirmation or failure.
        val clientId = UUID.randomUUID().toString()
        // The line is shown immediately with the local clock time, before the server has answered.
        lines = ChatTimeline.addPending(lines, clientId, body, System.currentTimeMillis())
        deliver(current.id, clientId, body)
    }

    fun retry(line: ChatLine) {
        val current = open ?: return
        // Lines without a clientId cannot be resent.
        val clientId = line.clientId ?: return
        lines = ChatTimeline.setState(lines, clientId, SendState.Sending)
        deliver(current.id, clientId, line.body)
    }

    /**
     * Updates both the open conversation and its entry in the list, so both screens agree until
     * the next poll.
     */
    fun setBlocked(blocked: Boolean) {
        val current = open ?: return
        launchSession {
            try {
                api { setConversationBlocked(current, blocked) }
                // Local mirror of the new state; the next list poll replaces it.
                if (open?.id == current.id) open = open?.copy(blocked = blocked)
                list = list?.let { l ->
                    l.copy(conversations = l.conversations.map {
                        if (it.id == current.id) it.copy(blocked = blocked) else it
                    })
                }
                chatError = null
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                toast = R.string.chat_error_generic
            }
        }
    }

    fun report() {
        val current = open ?: return
        launchSession {
            try {
                api { reportConversation(current) }
                toast = R.string.chat_report_sent
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                toast = R.string.chat_error_generic
            }
        }
    }

    /**
     * The phone number is cleared locally only after the server accepts the unlink.
     */
    fun unlinkPhone() {
        launchSession {
            try {
                api { unlinkPhoneRequest() }
                me = me?.copy(phone = null)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                toast = R.string.chat_error_generic
            }
        }
    }

    fun cancelPhoneVerification() { phoneStart = null }

    fun startPhoneVerification(openLink: (PhoneStart) -> Unit) {
        if (phoneBusy) return
        phoneBusy = true
        phoneError = null
        launchSession {
            try {
                val start = api { startPhone() }
                // Set before openLink so a pollPhone started for this nonce finds it current.
                phoneStart = start
                openLink(start)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                phoneError = R.string.chat_error_generic
            }
            phoneBusy = false
        }
    }

    /** Polls every 2 s while the verification nonce is still the current one. */
    suspend fun pollPhone(nonce: String) {
        while (true) {
            if (phoneStart?.nonce != nonce) return
            val poll = try {
                api { checkPhone(nonce) }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                null
            }
            if (phoneStart?.nonce != nonce) return
            when (poll?.status) {
                "verified" -> {
                    phoneStart = null
                    // The returned phone is shown at once; a fresh fetchMe then replaces it if it
                    // succeeds, and its failure is ignored.
                    me = (me ?: ChatMe(null, null, false)).copy(phone = poll.phone)
                    try { me = api { fetchMe() } } catch (e: CancellationException) {
                        throw e
                    } catch (_: Exception) {}
                    // Refreshes the list so that state depending on the new phone number is
                    // reloaded.
                    refreshList()
                    return
                }
                "expired" -> {
                    phoneStart = null
                    phoneError = R.string.chat_phone_expired
                    return
                }
                "mismatch" -> {
                    phoneStart = null
                    phoneError = R.string.chat_phone_mismatch
                    return
                }
                else -> {}   // pending / null (transient error)
            }
            delay(PHONE_POLL_MS)
        }
    }

    /**
     * Polling intervals in milliseconds: 5 s for the list, 3 s for messages, 2 s for phone checks
     * and 60 s for the unread count.
     */
    private companion object {
        const val POLL_INTERVAL_MS = 5_000L
        const val MESSAGES_POLL_MS = 3_000L
        const val PHONE_POLL_MS = 2_000L
        const val UNREAD_POLL_MS = 60_000L
    }
}
