package io.nekohasekai.sfa.vapen

/**
 * Одна строка чата для отображения.
 *
 * [key]: `c:<clientId>`, если [clientId] задан, иначе `s:<id>`.
 */
data class ChatLine(
    val id: Long?,
    val clientId: String?,
    val body: String,
    val createdAtMillis: Long,
    val fromMe: Boolean,
    val state: SendState = SendState.Sent,
) {
    /**
     * Example: clientId "x" gives "c:x"; clientId null and id 42 give "s:42".
     */
    val key: String get() = clientId?.let { "c:$it" } ?: "s:$id"
}
