package io.nekohasekai.sfa.bg

import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import io.nekohasekai.libbox.PlatformInterface
import io.nekohasekai.sfa.database.Settings

class VPNService : VpnService(), PlatformInterface {

    private val service = BoxService(this, this)

    /** A system HTTP proxy can be set on the tunnel from Android 10 on. */
    val systemProxyAvailable: Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    val systemProxyEnabled: Boolean get() = Settings.systemProxyEnabled

    // The system restarts a sticky service without an intent after the process died.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) =
        service.onStartCommand(intent == null)

    override fun onBind(intent: Intent): IBinder {
        // The system's own VPN binding goes to VpnService; the app's clients get the service binder.
        return super.onBind(intent) ?: service.onBind()
    }

    override fun onDestroy() {
        service.onDestroy()
        super.onDestroy()
    }

    override fun onRevoke() {
        service.onRevoke()
    }
}
