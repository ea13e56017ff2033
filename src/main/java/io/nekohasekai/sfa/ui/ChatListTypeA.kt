/*
 * Maps an index to the content type of the item there.
 */
package io.nekohasekai.sfa.ui

class ChatListTypeA(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
