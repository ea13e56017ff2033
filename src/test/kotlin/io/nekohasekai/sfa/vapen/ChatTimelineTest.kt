/*
 * Exercises ChatTimeline's pure operations on chat lines: merging server pages, adding and
 * confirming pending sends, and setting send state. It also covers building rows with day headers
 * and clearing one conversation's unread count. msg builds a server message that counts as the
 * user's own when a client id is given, and all day labels are computed in UTC against a fixed
 * now.
 */
package io.nekohasekai.sfa.vapen

import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ChatTimelineTest {
    private val utc = TimeZone.getTimeZone("UTC")
    private val now = 1_704_164_645_000L // 2024-01-02T03:04:05Z
    /**
     * The default timestamp is a few minutes before now, on the same day.
     */
    private fun msg(id: Long, createdAt: String = "2024-01-02T03:00:00Z", clientId: String? = null) =
        ChatMsg(id, 1, "m$id", createdAt, clientId != null, "Анна", clientId)

    @Test
    fun mergeKeepsServerOrderAndPendingLinesLast() {
        var lines = ChatTimeline.addPending(emptyList(), "c1", "hi", now)
        lines = ChatTimeline.mergeServer(lines, listOf(msg(5), msg(3)))
        // Server lines are sorted by ascending id whatever the page order, and the pending line
        // without an id stays last.
        assertEquals(listOf<Long?>(3, 5, null), lines.map { it.id })
        lines = ChatTimeline.mergeServer(lines, listOf(msg(5), msg(4)))
        // The repeated id 5 appears only once, and the new id 4 slots in between.
        assertEquals(listOf<Long?>(3, 4, 5, null), lines.map { it.id })
        assertEquals(3L, ChatTimeline.firstServerId(lines))
        // firstServerId returns the first line's id, and null when only pending lines remain.
        assertNull(ChatTimeline.firstServerId(lines.filter { it.id == null }))
        // A polled echo carrying the client id replaces the pending line and keeps its key.
        val merged = ChatTimeline.mergeServer(lines, listOf(msg(6, clientId = "c1")))
        assertEquals(listOf("s:3", "s:4", "s:5", "c:c1"), merged.map { it.key })
        assertEquals(SendState.Sent, merged.last().state)
    }

    @Test
    fun confirmAndFailure() {
        val pending = ChatTimeline.addPending(ChatTimeline.mergeServer(emptyList(), listOf(msg(1))), "c1", "hi", now)
        // The Failed state is set on the pending line that matches the client id.
        val failed = ChatTimeline.setState(pending, "c1", SendState.Failed)
        assertEquals(SendState.Failed, failed.last().state)
        val confirmed = ChatTimeline.confirm(failed, "c1", msg(2, "2024-01-02T03:04:06Z"))
        assertEquals(listOf("s:1", "c:c1"), confirmed.map { it.key })
        assertEquals(listOf<Long?>(1, 2), confirmed.map { it.id })
        // The confirmed line takes the server message's timestamp, which is one second after now,
        // so it is now + 1000. The line keeps its c:c1 key even after it had failed.
        assertEquals(now + 1000, confirmed.last().createdAtMillis)
        // Confirming again after a poll already merged it does not double the line.
        assertEquals(2, ChatTimeline.confirm(ChatTimeline.mergeServer(confirmed, listOf(msg(2, clientId = "c1"))), "c1", msg(2)).size)
    }

    @Test
    fun rowsAndDayLabels() {
        val lines = ChatTimeline.mergeServer(emptyList(), listOf(msg(1, "2023-12-31T10:00:00Z"), msg(2, "2024-01-01T10:00:00Z"), msg(3), msg(4)))
        val rows = ChatTimeline.rows(lines, now, utc)
        // Each new calendar day gets a Day row before its lines, and msg(3) and msg(4) share
        // today, so one header covers both.
        assertEquals(listOf("Day", "Line", "Day", "Line", "Day", "Line", "Line"), rows.map { it::class.simpleName })
        assertEquals(listOf(DayLabel.Date(lines[0].createdAtMillis, false), DayLabel.Yesterday, DayLabel.Today),
            rows.filterIsInstance<ChatRow.Day>().map { it.label })
        // All row keys are distinct.
        assertEquals(rows.size, rows.map { it.key }.toSet().size)
        assertEquals(DayLabel.Date(now - 20 * 86_400_000L, false), ChatTimeline.dayLabel(now - 20 * 86_400_000L, now, utc))
        // Both earlier dates fall in the calendar year before now's and get false, while 40 days
        // ahead stays in now's year and gets true.
        assertEquals(DayLabel.Date(now + 40 * 86_400_000L, true), ChatTimeline.dayLabel(now + 40 * 86_400_000L, now, utc))
    }

    @Test
    fun markReadLocallyDropsTheTotal() {
        val list = ChatConvList(listOf(ChatConv(1, "support", "", null, null, 2, false), ChatConv(2, "direct", "", null, null, 3, false)), 5)
        // Marking conversation 2 read sets its 3 unread to 0 and lowers the total from 5 to 2.
        val read = ChatTimeline.markReadLocally(list, 2)
        assertEquals(2, read.unreadTotal)
        assertEquals(listOf(2, 0), read.conversations.map { it.unread })
        // An unknown conversation id gives back an equal list.
        assertEquals(list, ChatTimeline.markReadLocally(list, 9))
    }
}
