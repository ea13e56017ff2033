package io.nekohasekai.sfa.vapen

/**
 * Phone and display name may each be null; isOperator is always present.
 */
data class ChatMe(
    val phone: String?,
    val displayName: String?,
    val isOperator: Boolean,
)
