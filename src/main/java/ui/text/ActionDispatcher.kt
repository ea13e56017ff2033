/*
 * Packs many small deferred actions into one callable: the `id` chosen at construction selects a
 * branch in invoke, and `resource` is cast to the type that branch needs. Some branches compute a
 * value, such as a shader, a bundle, an open helper, a DAO or a client. Others run side effects,
 * such as running a Runnable, toggling state, draining a work queue, closing a source or sending a
 * PendingIntent, and a few just return the resource. An id paired with a resource of the wrong
 * type fails with a ClassCastException, and any id outside 0..28 falls to the job-result branch.
 */
package ui.text

import android.app.ActivityOptions
import android.app.PendingIntent
import android.app.RemoteAction
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import android.util.Log
import android.view.ViewParent
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.e1_2
import androidx.lifecycle.i0_2
import androidx.lifecycle.t0_2
import androidx.lifecycle.u_2
import androidx.room.k_2
import androidx.room.m0_2
import androidx.room.z_2
import androidx.work.Worker
import brush.ShaderSpec
import bundle.BundleBuilder
import compat.ActivityOptionsBuilder
import effect.FadeEffect
import effect.ProviderRef
import event.ReadyEvent
import graphics.ColorValue
import graphics.PackedSize
import input.InputHost
import input.InputRequest
import io.nekohasekai.sfa.bg.ServiceNotification
import io.nekohasekai.sfa.database.ProfileDatabase_Impl
import io.nekohasekai.sfa.database.preference.KeyValueDatabase_Impl
import io.nekohasekai.sfa.utils.HTTPClient
import java.io.File
import java.util.concurrent.Callable
import job.JobHandle
import lifecycle.LifecycleObserverAdapter
import lifecycle.LifecycleOwnerRef
import listener.ListenerToken
import motion.ListJoiner
import queue.WorkEntry
import queue.WorkQueue
import registry.ListenerRegistry
import result.ResultBuilder
import saveable.BundleHolder
import saveable.ValueCodec
import saveable.ValueRequest
import scroll.ScrollEffect
import session.SessionOptions
import source.ClosableSource
import source.EmptyResult
import sqlite.OpenHelper
import sqlite.SupportHelper
import state.LazyValue
import store.ChildStore
import task.CancelableTask
import toggle.ToggleState
import view.ViewHolderRef
import viewstate.ViewState

/**
 * Keeps no state beyond the two constructor values, so an instance can be invoked repeatedly, and
 * each call repeats its branch's work.
 */
class ActionDispatcher(@JvmField val id: Int, @JvmField val resource: Any?) : () -> Any? {

    override fun invoke(): Any? {
        return when (id) {
            // Yields null while the span's size is unspecified or empty; otherwise it yields the
            // brush's shader.
            0 -> {
                val value = (resource as BrushShaderSpan)
                val sizeState: LazyValue = value.sizeState
                // 9205357640488583168L is the packed "unspecified" size
                if ((sizeState.value as PackedSize).packedValue == 9205357640488583168L ||
                    PackedSize.isEmpty((sizeState.value as PackedSize).packedValue)) {
                    null
                } else {
                    val brush: ShaderSpec = value.brush
                    (sizeState.value as PackedSize).packedValue
                    brush.shader
                }
            }
            1 -> t0_2.g(resource as e1_2)
            // True unless the database is both in compatibility mode and not open internally.
            2 -> {
                val database: m0_2 = (resource as k_2).a
                !database.inCompatibilityMode() || database.`isOpenInternal$room_runtime`()
            }
            // Runs the Runnable and returns Unit, since invoke must return a value of type Any?.
            3 -> {
                (resource as Runnable).run()
                Unit
            }
            4 -> (resource as Callable<*>).call()
            5 -> (resource as ColorValue)
            6 -> (resource as ReadyEvent)
            // Enables the token, then notifies its optional listener; a null listener is skipped.
            7 -> {
                val value: ListenerToken = (resource as CancelableTask)
                value.enabled = true
                value.onEnabledChanged?.invoke()
                Unit
            }
            // Reports the inverted checked state through the callback; `checked` itself is not
            // changed here.
            8 -> {
                val value = (resource as ToggleState)
                value.onValueChange.invoke(!value.checked)
                Unit
            }
            // Saves through the codec only when a current value exists; otherwise the message call
            // runs and the result is null.
            9 -> {
                val value = (resource as ValueRequest)
                val codec: ValueCodec = value.codec
                val current = value.value
                if (current != null) {
                    codec.save(value, current)
                } else {
                    z_2.g("Value should be initialized")
                    null
                }
            }
            // Lets the registry write into a fresh empty bundle and returns null when nothing was
            // saved, so callers can tell that there is no state.
            10 -> {
                val value = (resource as BundleHolder)
                val bundle = BundleBuilder.bundleOf(*arrayOf<Pair<String, Any?>>())
                value.registry.performSave(bundle)
                if (bundle.isEmpty) null else bundle
            }
            // Registers an observer adapter, built from 0 and the owner, on the owner's lifecycle.
            11 -> {
                val value: u_2 = (resource as LifecycleOwnerRef)
                value.lifecycle.a(LifecycleObserverAdapter(0, value))
                Unit
            }
            // Creates a FadeEffect for the view holder, starting at 0.0f.
            12 -> {
                val value = (resource as ViewHolderRef)
                FadeEffect(value, 0.0f)
            }
            13 -> (resource as ProviderRef).provide()
            // Drains pending changes: each WorkEntry's pending set is walked, its onChanged action
            // receives every occupied element, and the set is then cleared. The outer loop repeats
            // while hasPending reports more work, which covers items added during processing.
            14 -> {
                val value = (resource as WorkQueue)
                do {
                    synchronized(value.lock) {
                        // isProcessing guards against re-entry: the JVM lock is reentrant, so a
                        // nested invoke from inside an action on the same thread sees the flag set
                        // and skips. The outer loop then picks up the new items, and the finally
                        // block clears the flag even if an action throws.
                        if (!value.isProcessing) {
                            value.isProcessing = true
                            try {
                                val entries = value.entries
                                val content = entries.content
                                val size = entries.size
                                for (index in 0 until size) {
                                    val entry = content[index] as WorkEntry
                                    val pending = entry.pending
                                    val action = entry.onChanged
                                    val elements = pending.elements
                                    val metadata = pending.metadata
                                    // Each metadata Long covers 8 one-byte slots, so group i maps
                                    // to elements (i shl 3) + slot. lastIndex is size - 2, so a
                                    // metadata array of one word skips the walk entirely.
                                    val lastIndex = metadata.size - 2
                                    if (lastIndex >= 0) {
                                        var i = 0
                                        while (true) {
                                            var word = metadata[i]
                                            // Visit only the occupied slots of this metadata group
                                            if (((word.inv() shl 7) and word and -9187201950435737472L) != -9187201950435737472L) {
                                                // Before lastIndex, i - lastIndex is negative, its
                                                // inv is non-negative and the shift gives 0, so
                                                // count is 8. At i == lastIndex, inv(0) is -1, the
                                                // shift gives 1 and count is 7.
                                                val count = 8 - ((i - lastIndex).inv() ushr 31)
                                                for (slot in 0 until count) {
                                                    // A slot byte below 128 marks an occupied slot;
                                                    // shifting right by 8 brings the next slot's byte
                                                    // into the low position.
                                                    if ((word and 0xffL) < 128L) {
                                                        action.invoke(elements[(i shl 3) + slot])
                                                    }
                                                    word = word shr 8
                                                }
                                                // A partial count means the final group has been
                                                // read, which ends the walk.
                                                if (count != 8) break
                                            }
                                            if (i == lastIndex) break
                                            i++
                                        }
                                    }
                                    // Clearing after the walk delivers each pending element once
                                    // per drain.
                                    pending.clear()
                                }
                            } finally {
                                value.isProcessing = false
                            }
                        }
                    }
                } while (value.hasPending())
                Unit
            }
            // Places the database in the no-backup files directory only when a name exists and the
            // flag asks for it; otherwise the name, possibly null, is passed unchanged.
            15 -> {
                val value = (resource as SupportHelper)
                val name = value.name
                val helper: SQLiteOpenHelper = if (name != null && value.useNoBackupDirectory) {
                    val file = File(value.context.noBackupFilesDir, name)
                    OpenHelper(value.context, file.absolutePath, i0_2(5), value.callback, value.allowDataLossOnRecovery)
                } else {
                    OpenHelper(value.context, value.name, i0_2(5), value.callback, value.allowDataLossOnRecovery)
                }
                // The write-ahead logging setting is applied to the helper before it is returned.
                helper.setWriteAheadLoggingEnabled(value.writeAheadLoggingEnabled)
                helper
            }
            16 -> ServiceNotification.createNotification(resource as ServiceNotification)
            17 -> ProfileDatabase_Impl.createDao(resource as ProfileDatabase_Impl)
            18 -> KeyValueDatabase_Impl.createDao(resource as KeyValueDatabase_Impl)
            19 -> HTTPClient.Companion.createClient(resource as HTTPClient)
            20 -> (resource as ScrollEffect).snapshot()
            21 -> {
                (resource as ClosableSource).close()
                Unit
            }
            22 -> {
                val actionIntent = (resource as RemoteAction).actionIntent
                // On API 34 and later, the intent is sent with an options bundle from
                // ActivityOptionsBuilder, and a cancelled intent is only logged. On older
                // versions, send is called without options, so a PendingIntent.CanceledException
                // reaches the caller.
                if (Build.VERSION.SDK_INT >= 34) {
                    try {
                        actionIntent.send(ActivityOptionsBuilder.configure(ActivityOptions.makeBasic()).toBundle())
                    } catch (e: PendingIntent.CanceledException) {
                        Log.e("TextClassification", "error sending pendingIntent: $actionIntent error: $e")
                    }
                } else {
                    actionIntent.send()
                }
                Unit
            }
            // Builds a result only for an attached store; a detached one gets the shared
            // EmptyResult.EMPTY.
            23 -> {
                val value: SessionOptions = (resource as ChildStore)
                if (value.isAttached) ResultBuilder.build(value) else EmptyResult.EMPTY
            }
            24 -> (resource as ViewParent)
            // "input_method" is the value of Context.INPUT_METHOD_SERVICE, so the returned service
            // matches the cast to InputMethodManager.
            25 -> {
                val systemService = (resource as InputHost).view.context.getSystemService("input_method")
                systemService as InputMethodManager
            }
            // Passing false creates a plain connection rather than a full editor.
            26 -> BaseInputConnection((resource as InputRequest).view, false)
            // Clears the pending request before invalidating semantics, placement and measurement,
            // then returns true.
            27 -> {
                val value = (resource as ViewState)
                value.pendingRequest = null
                ListenerRegistry.invalidateSemantics(value)
                ListenerRegistry.invalidatePlacement(value)
                ListenerRegistry.invalidateMeasurement(value)
                true
            }
            28 -> (resource as Worker).a()
            else -> ListJoiner.join((resource as JobHandle).result())
        }
    }
}
