/*
 * Passes each string, together with the stored context, on to copyText.
 */
package io.nekohasekai.sfa.ui

import android.content.Context

private class CopyTextHandler(
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(text: String) = copyText(context, text)
}
