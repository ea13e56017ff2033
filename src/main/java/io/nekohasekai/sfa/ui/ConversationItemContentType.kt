/*
 * Returns the result of contentType for the row at the given index in items.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatRow

class ConversationItemContentType(
    private val contentType: (ChatRow) -> Any?,
    private val items: List<ChatRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
