/*
 * Maps the service status and the latest health-check result to a ButtonPhase. Stopped and Paused
 * give Disconnected, and Starting and Stopping give Connecting. Only Started looks at the health
 * check.
 */
package io.nekohasekai.sfa.ui;

import io.nekohasekai.sfa.constant.Status;
import io.nekohasekai.sfa.vapen.HealthCheck;

public final class UiStateKt {
    public static final ButtonPhase buttonPhase(Status status, HealthCheck.Result result) {
        switch (status) {
            case Stopped:
            case Paused:
                return ButtonPhase.Disconnected;
            case Starting:
            case Stopping:
                return ButtonPhase.Connecting;
            case Started: {
                // While started, a null result shows as Checking rather than as healthy or
                // unhealthy.
                if (result == null) {
                    return ButtonPhase.Checking;
                }
                // Each verdict maps one to one onto the phase of the same name.
                HealthCheck.Verdict verdict = HealthCheck.INSTANCE.verdict(result);
                switch (verdict) {
                    case Unhealthy:
                        return ButtonPhase.Unhealthy;
                    case Healthy:
                        return ButtonPhase.Healthy;
                    case Checking:
                        return ButtonPhase.Checking;
                    default:
                        throw new kotlin.NoWhenBranchMatchedException();
                }
            }
            default:
                // Any Status value not listed above throws instead of returning a default phase.
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }
}
