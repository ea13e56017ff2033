package io.nekohasekai.sfa.ui

// Swallows the exception without any further handling.
object GuardedErrorHandler : (Exception) -> Unit {
    override fun invoke(e: Exception) {
    }
}
