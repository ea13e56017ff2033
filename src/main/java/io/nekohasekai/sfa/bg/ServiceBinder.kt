package io.nekohasekai.sfa.bg

import android.os.Binder
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import io.nekohasekai.sfa.aidl.IServiceCallback
import io.nekohasekai.sfa.constant.Status
import java.util.concurrent.CopyOnWriteArrayList

/** The service's binder: bound clients register a callback and hear every status change and alert. */
class ServiceBinder(private val status: MutableLiveData<Status>) : Binder() {
    private val callbacks = CopyOnWriteArrayList<IServiceCallback>()
    private val observer = Observer<Status> { value -> broadcast { it.onServiceStatusChanged(value.ordinal) } }

    init {
        status.observeForever(observer)
    }

    fun registerCallback(callback: IServiceCallback) {
        callbacks.addIfAbsent(callback)
        // A new client hears the current status at once.
        callback.onServiceStatusChanged((status.value ?: Status.Stopped).ordinal)
    }

    fun unregisterCallback(callback: IServiceCallback) {
        callbacks.remove(callback)
    }

    fun broadcast(work: (IServiceCallback) -> Unit) {
        callbacks.forEach(work)
    }

    fun close() {
        status.removeObserver(observer)
        callbacks.clear()
    }
}
