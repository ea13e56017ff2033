/*
 * Calls cancelPhoneVerification on receiver; the cast throws unless receiver is a ChatViewModel.
 */
package io.nekohasekai.sfa.ui

private class PhoneVerificationCancel(
    private val receiver: Any?,
) : () -> Unit {
    override fun invoke() {
        (receiver as ChatViewModel).cancelPhoneVerification()
    }
}
