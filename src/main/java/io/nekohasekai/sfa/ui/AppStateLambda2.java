/*
 * Binds an AppUiState and an int count, then forwards them with the composer and int it receives
 * to MainScreenKt: kind 0 renders stateSummary, and every other kind renders stateDetails.
 */
package io.nekohasekai.sfa.ui;

import functions.TwoArgFunction;

import runtime.Composer;

public final class AppStateLambda2 implements TwoArgFunction {

    public final int kind;
    public final AppUiState state;

    public final int count;

    /**
     * The two ints arrive as (count, kind), so new AppStateLambda2(s, 3, 1) stores count 3 and
     * kind 1 and renders stateDetails.
     */
    public AppStateLambda2(AppUiState appUiState, int i, int i2) {
        this.kind = i2;
        this.state = appUiState;
        this.count = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        AppUiState appUiState = this.state;
        int i2 = this.count;
        Composer composer = (Composer) obj;
        int intValue = ((Integer) obj2).intValue();
        switch (i) {
            case 0:
                return MainScreenKt.stateSummary(appUiState, i2, composer, intValue);
            default:
                return MainScreenKt.stateDetails(appUiState, i2, composer, intValue);
        }
    }
}
