package io.nekohasekai.sfa.ui;

/**
 * The value is chosen from Status and the health check result by UiStateKt.buttonPhase.
 */
public enum ButtonPhase {
    Disconnected,
    Connecting,
    Checking,
    Healthy,
    Unhealthy;

    private static final x7.a_2 $ENTRIES = v3.a_2.a(values());

    public static x7.a_2 getEntries() {
        return $ENTRIES;
    }
}
