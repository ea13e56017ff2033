/*
 * Suspending helpers that keep something on screen only while the caller waits: selectMenu shows a
 * floating action mode until the menu slot is dismissed, selectSlot publishes a spec until its
 * completion, and anchorLaunch hands each latest value from restartable to the callback.
 */
package actionmenu

import android.os.Looper
import android.view.ActionMode
import anchored.AnchoredHost
import anchored.AnchoredLaunch
import androidx.compose.material3.internal.restartable
import menuprovider.ScrollEffect
import menuprovider.SlotHost
import menuprovider.SlotSpec
import tasks.PopulateRunnable

suspend fun ActionHost.selectMenu(target: ScrollEffect) {
    val signal = MenuSlot()
    var populator = MenuPopulator(signal, DeferredMenuValue(this, target, 0), DeferredMenuValue(this, target, 1), view)
    (populatorOverride?.invoke(populator) as MenuPopulator?)?.let { populator = it }
    if (Looper.myLooper() !== view.handler?.looper) {
        // Not on the view's thread: start the action mode from its handler.
        val runnable = pendingShow ?: PopulateRunnable(this, populator, signal, 2).also { pendingShow = it }
        view.post(runnable)
    } else {
        actionMode = view.startActionMode(MenuActionModeCallback(populator), ActionMode.TYPE_FLOATING) ?: return
    }
    try {
        signal.dismissal.await()
    } finally {
        readObserver.clear()
        actionMode?.finish()
        pendingShow?.let { view.removeCallbacks(it) }
        actionMode = null
    }
}

suspend fun SlotHost.selectSlot(spec: SlotSpec) {
    val state = currentSpec
    try {
        state.setValue(spec)
        spec.completion.await()
    } finally {
        state.setValue(null)
    }
}

suspend fun AnchoredHost.anchorLaunch(callback: suspend (AnchoredHost, Any?) -> Unit) {
    restartable(AnchoredLaunch(this, 2)) { latest -> callback(this, latest) }
}
