/*
 * Keeps the view model so a retry action can be passed around as a one-argument function.
 */
package io.nekohasekai.sfa.ui

import io.nekohasekai.sfa.vapen.ChatLine

/**
 * Forwards a line to ChatViewModel.retry.
 */
private class RetryLine(
    private val viewModel: ChatViewModel,
) : (ChatLine) -> Unit {
    override fun invoke(line: ChatLine) = viewModel.retry(line)
}
