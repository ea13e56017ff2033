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

    private static final kotlin.enums.EnumEntries<ButtonPhase> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<ButtonPhase> getEntries() {
        return $ENTRIES;
    }
}
