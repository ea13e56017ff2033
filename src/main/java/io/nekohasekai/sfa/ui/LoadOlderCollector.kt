/*
 * Calls viewModel.loadOlder for each emitted true; emitted false values do nothing.
 */
package io.nekohasekai.sfa.ui

import s8.h

internal class LoadOlderCollector(
    private val viewModel: ChatViewModel,
) : h<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) viewModel.loadOlder()
    }
}
