/*
 * Pairs a status string with a phone value that may be null.
 */
package io.nekohasekai.sfa.vapen

data class PhonePoll(
    val status: String,
    val phone: String?,
)
