/*
 * A no-argument function object that calls a MainScreenKt handler with the stored a_2 and z0_2. A
 * switching_field of 0 picks onCloseClick, and any other value picks onRetryClick.
 */
package io.nekohasekai.sfa.ui;

import f8.a_2;

import u0.z0_2;

/** Calls one of the MainScreenKt callbacks, chosen by switching_field. */
public final class MainScreenDispatcher implements a_2 {
    public final int switching_field;
    public final a_2 function;
    public final z0_2 state;

    public MainScreenDispatcher(a_2 function, z0_2 state, int switching_field) {
        this.switching_field = switching_field;
        this.function = function;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.switching_field) {
            case 0:
                return MainScreenKt.onCloseClick(this.function, this.state);
            default:
                return MainScreenKt.onRetryClick(this.function, this.state);
        }
    }
}
