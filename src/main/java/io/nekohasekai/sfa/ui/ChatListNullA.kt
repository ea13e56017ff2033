/*
 * Function object that ignores its argument and always returns null.
 */
package io.nekohasekai.sfa.ui

object ChatListNullA : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
