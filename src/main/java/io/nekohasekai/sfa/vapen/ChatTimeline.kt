package io.nekohasekai.sfa.vapen

import java.util.Calendar
import java.util.TimeZone

/**
 * Pure rules of a conversation's timeline. Server lines are ordered by their server id (their time
 * order); lines still without one (pending or failed) keep their place after them until confirmed.
 */
object ChatTimeline {

    fun addPending(lines: List<ChatLine>, clientId: String, body: String, nowMillis: Long): List<ChatLine> =
        lines + ChatLine(null, clientId, body, nowMillis, fromMe = true, state = SendState.Sending)

    /** The server's echo replaces the pending line with the same client id, which keeps its key. */
    fun confirm(lines: List<ChatLine>, clientId: String, msg: ChatMsg): List<ChatLine> =
        mergeServer(lines, listOf(msg.copy(clientId = clientId)))

    fun setState(lines: List<ChatLine>, clientId: String, state: SendState): List<ChatLine> =
        lines.map { if (it.clientId == clientId && it.id == null) it.copy(state = state) else it }

    /**
     * Adds or updates server messages. One that carries the client id of a local line takes that
     * line's place in the list of server lines (and its key); a known id is updated, not doubled.
     */
    fun mergeServer(lines: List<ChatLine>, messages: List<ChatMsg>): List<ChatLine> {
        if (messages.isEmpty()) return lines
        val byId = LinkedHashMap<Long, ChatLine>()
        lines.filter { it.id != null }.forEach { byId[it.id!!] = it }
        val confirmedClientIds = HashSet<String>()
        for (msg in messages) {
            val local = lines.firstOrNull { it.id == null && msg.clientId != null && it.clientId == msg.clientId }
            val known = byId[msg.id]
            byId[msg.id] = ChatLine(
                id = msg.id,
                // The key stays the local one (c:<clientId>), so the row is not recreated.
                clientId = local?.clientId ?: known?.clientId ?: msg.clientId,
                body = msg.body,
                createdAtMillis = ChatTime.parseMillis(msg.createdAt) ?: local?.createdAtMillis ?: known?.createdAtMillis ?: 0L,
                fromMe = msg.fromMe,
            )
            if (local != null) confirmedClientIds += local.clientId!!
        }
        val server = byId.values.sortedBy { it.id }
        val pending = lines.filter { it.id == null && it.clientId !in confirmedClientIds }
        return server + pending
    }

    /** The oldest server message, the anchor for the older page. */
    fun firstServerId(lines: List<ChatLine>): Long? = lines.mapNotNull { it.id }.minOrNull()

    /** The conversation reads as read; the total drops by its unread count. */
    fun markReadLocally(list: ChatConvList, conversationId: Long): ChatConvList {
        val unread = list.conversations.firstOrNull { it.id == conversationId }?.unread ?: return list
        return list.copy(
            conversations = list.conversations.map { if (it.id == conversationId) it.copy(unread = 0) else it },
            unreadTotal = (list.unreadTotal - unread).coerceAtLeast(0),
        )
    }

    /** The lines with a day separator before the first line of each day. */
    fun rows(lines: List<ChatLine>, nowMillis: Long, zone: TimeZone): List<ChatRow> {
        val rows = ArrayList<ChatRow>(lines.size + 4)
        var lastDay: Long? = null
        for (line in lines) {
            val day = dayStart(line.createdAtMillis, zone)
            if (day != lastDay) {
                rows += ChatRow.Day(dayLabel(line.createdAtMillis, nowMillis, zone), "d:$day")
                lastDay = day
            }
            rows += ChatRow.Line(line)
        }
        return rows
    }

    fun dayLabel(millis: Long, nowMillis: Long, zone: TimeZone): DayLabel {
        val day = dayStart(millis, zone)
        val today = dayStart(nowMillis, zone)
        val yesterday = Calendar.getInstance(zone).apply { timeInMillis = today; add(Calendar.DAY_OF_MONTH, -1) }.timeInMillis
        return when (day) {
            today -> DayLabel.Today
            yesterday -> DayLabel.Yesterday
            else -> DayLabel.Date(millis, year(millis, zone) == year(nowMillis, zone))
        }
    }

    private fun dayStart(millis: Long, zone: TimeZone): Long = Calendar.getInstance(zone).apply {
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private fun year(millis: Long, zone: TimeZone) = Calendar.getInstance(zone).apply { timeInMillis = millis }.get(Calendar.YEAR)
}
