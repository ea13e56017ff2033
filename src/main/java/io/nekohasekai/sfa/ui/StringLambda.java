/*
 * Receives a String and stores it through a captured state holder: kind 0 passes it to
 * ChatScreensKt.updateDraft, and every other kind passes it to LoginScreenKt.setLoginInput. The
 * argument is cast to String before either call.
 */
package io.nekohasekai.sfa.ui;

import functions.OneArgFunction;

import runtime.MutableStateHolder;

public final class StringLambda implements OneArgFunction {

    public final int kind;
    public final MutableStateHolder state;

    public StringLambda(MutableStateHolder sharedObject, int i) {
        this.kind = i;
        this.state = sharedObject;
    }

    @Override
    public final Object invoke(Object obj) {
        return this.kind != 0
                ? LoginScreenKt.setLoginInput(this.state, (String) obj)
                : ChatScreensKt.updateDraft(this.state, (String) obj);
    }
}
