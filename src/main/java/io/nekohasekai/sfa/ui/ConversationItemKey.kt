/*
 * Returns the result of key for the row at the given index in items.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatRow

class ConversationItemKey(
    private val key: (ChatRow) -> Any,
    private val items: List<ChatRow>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
