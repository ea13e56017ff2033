package io.nekohasekai.sfa.ui;

import n1.g0_2;

/**
 * One color per ButtonPhase value, matched by name; a new phase needs its own constant and getter
 * here.
 */
public final class ButtonColors {
    public static final int $stable = 0;
    public static final ButtonColors INSTANCE = new ButtonColors();

    private static final long Disconnected = g0_2.d(4284572001L);

    private static final long Connecting = g0_2.d(4294944550L);

    private static final long Checking = g0_2.d(4287349578L);

    private static final long Healthy = g0_2.d(4278241363L);

    private static final long Unhealthy = g0_2.d(4293212469L);

    private ButtonColors() {
    }

    public final long getChecking_0d7_KjU() {
        return Checking;
    }

    public final long getConnecting_0d7_KjU() {
        return Connecting;
    }

    public final long getDisconnected_0d7_KjU() {
        return Disconnected;
    }

    public final long getHealthy_0d7_KjU() {
        return Healthy;
    }

    public final long getUnhealthy_0d7_KjU() {
        return Unhealthy;
    }
}
