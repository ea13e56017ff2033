/*
 * Display phases of a button, computed by buttonPhase from service status and the health-check
 * result.
 */
package io.nekohasekai.sfa.ui;

public enum ButtonPhase {
    Disconnected,
    Connecting,
    Checking,
    Healthy,
    Unhealthy
}
