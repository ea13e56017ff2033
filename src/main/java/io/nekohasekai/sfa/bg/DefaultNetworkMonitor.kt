/*
 * Keeps the system's current default network in a volatile field while the tunnel runs. start
 * registers a default-network callback and seeds the value from activeNetwork. stop unregisters
 * the callback and clears the value. Repeated start or stop calls are ignored.
 */
package io.nekohasekai.sfa.bg

import android.net.ConnectivityManager
import android.net.Network
import androidx.core.content.getSystemService
import io.nekohasekai.sfa.Application

/** Follows the system's default network while the tunnel runs. */
object DefaultNetworkMonitor {
    /**
     * Volatile, because the connectivity callback writes it and other threads read it.
     */
    @Volatile
    var defaultNetwork: Network? = null
        private set

    private var callback: ConnectivityManager.NetworkCallback? = null

    fun start() {
        // A registered callback means the monitor is already running, so a second start is a
        // no-op.
        if (callback != null) return
        val connectivity = Application.application.getSystemService<ConnectivityManager>() ?: return
        val next = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                defaultNetwork = network
            }

            override fun onLost(network: Network) {
                // Only loss of the current default clears it. Losing some older network keeps the
                // value.
                if (defaultNetwork == network) defaultNetwork = null
            }
        }
        connectivity.registerDefaultNetworkCallback(next)
        // Seeds the value at once instead of waiting for the first onAvailable.
        defaultNetwork = connectivity.activeNetwork
        callback = next
    }

    fun stop() {
        val current = callback ?: return
        // The callback is cleared before unregistering, so a later start registers a new one.
        callback = null
        defaultNetwork = null
        Application.application.getSystemService<ConnectivityManager>()?.unregisterNetworkCallback(current)
    }
}
