/*
 * Pairs a captured value with the argument given to invoke and routes both to a screen handler
 * chosen by kind. Kind 0 hands a ChatLine and a SliderValue to lineHandler, 1 a Context and a
 * PhoneStart to phoneStartClick, 2 a String and LogEntries to logServerLoading, and any other kind
 * a SliderState and a SliderValue to applySliderValue.
 */
package io.nekohasekai.sfa.ui;

import android.content.Context;

import functions.OneArgFunction;

import graphics.SliderValue;

import io.nekohasekai.sfa.vapen.ChatLine;
import io.nekohasekai.sfa.vapen.PhoneStart;

import logs.LogEntries;

import runtime.SliderState;

public final class ValueLambda implements OneArgFunction {
    public final int kind;
    public final Object captured;

    /**
     * The captured value must match the first parameter type for the chosen kind, because invoke
     * casts it only when called.
     */
    public ValueLambda(int i, Object obj) {
        this.kind = i;
        this.captured = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        Object obj2 = this.captured;
        switch (i) {
            case 0:
                return ChatScreensKt.lineHandler((ChatLine) obj2, (SliderValue) obj);
            case 1:
                return ChatScreensKt.phoneStartClick((Context) obj2, (PhoneStart) obj);
            case 2:
                return MainScreenKt.logServerLoading((String) obj2, (LogEntries) obj);
            default:
                return MainScreenKt.applySliderValue((SliderState) obj2, (SliderValue) obj);
        }
    }
}
