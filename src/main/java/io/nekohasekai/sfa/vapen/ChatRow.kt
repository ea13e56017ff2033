package io.nekohasekai.sfa.vapen

/**
 * Элемент отображаемого списка треда: либо разделитель дня, либо строка сообщения.
 */
sealed interface ChatRow {
    /**
     * Line takes its key from ChatLine, while Day receives its key from the caller.
     */
    val key: String

    data class Day(val label: DayLabel, override val key: String) : ChatRow
    data class Line(val line: ChatLine) : ChatRow {
        override val key: String get() = line.key
    }
}
