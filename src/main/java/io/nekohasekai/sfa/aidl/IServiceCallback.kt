package io.nekohasekai.sfa.aidl

/** Status and alerts of the VPN service, for clients bound in this process. */
interface IServiceCallback {
    fun onServiceStatusChanged(status: Int)
    fun onServiceAlert(type: Int, message: String?)
}
