package io.nekohasekai.sfa

import android.app.NotificationManager
import android.content.Context
import android.os.PowerManager
import androidx.core.content.getSystemService
import androidx.work.Configuration
import kotlinx.coroutines.CompletableDeferred
import android.app.Application as AndroidApplication

class Application : AndroidApplication(), Configuration.Provider {

    // Library manifests are not merged, so WorkManager is initialised on demand from here.
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        application = this
    }

    override fun onCreate() {
        super.onCreate()
        // The engine works in the app's files and cache directories.
        filesDir.mkdirs()
        cacheDir.mkdirs()
        libboxReady.complete(Unit)
    }

    companion object {
        lateinit var application: Application
        val powerManager by lazy { application.getSystemService<PowerManager>()!! }
        val notification by lazy { application.getSystemService<NotificationManager>()!! }

        private val libboxReady = CompletableDeferred<Unit>()

        /** Waits until onCreate has prepared the engine's working directories. */
        suspend fun awaitLibboxReady() = libboxReady.await()
    }
}
