/*
 * Captures one value and, when invoked with a layout scope, a composer and an int, hands them to
 * one of two MainScreenKt content functions chosen by kind. Kind 0 casts the captured value to
 * AppUiState for stateContent, and any other kind casts it to SubscriptionStats for
 * subscriptionStatsContent.
 */
package io.nekohasekai.sfa.ui;

import io.nekohasekai.sfa.vapen.SubscriptionStats;

import functions.ThreeArgFunction;

import runtime.Composer;

import layout.LayoutScope;

public final class AppStateContentLambda3 implements ThreeArgFunction {

    public final int kind;
    public final Object captured;

    public AppStateContentLambda3(int i, Object obj) {
        this.kind = i;
        this.captured = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                return MainScreenKt.stateContent((AppUiState) this.captured, (LayoutScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            default:
                return MainScreenKt.subscriptionStatsContent((SubscriptionStats) this.captured, (LayoutScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
        }
    }
}
