/*
 * Function object that disregards the item and always produces null.
 */
package io.nekohasekai.sfa.ui

object ConversationNullKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
