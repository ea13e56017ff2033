package io.nekohasekai.sfa.vapen

/**
 * Day grouping label: today, yesterday, or a concrete date.
 */
sealed interface DayLabel {
    /**
     * Today and Yesterday carry no timestamp; only Date holds one.
     */
    data object Today : DayLabel
    data object Yesterday : DayLabel
    data class Date(val millis: Long, val sameYear: Boolean) : DayLabel
}
