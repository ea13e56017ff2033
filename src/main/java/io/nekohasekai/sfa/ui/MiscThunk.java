/*
 * Casts its one captured value by kind and passes it on: kind 0 treats it as a Context for
 * shareInviteLink, 1 as an Action for runOnClick, and any other kind as a Float for toFloatValue.
 * A captured value of the wrong type for the kind fails with ClassCastException only when invoke
 * runs.
 */
package io.nekohasekai.sfa.ui;

import android.content.Context;

import functions.Action;

public final class MiscThunk implements Action {
    public final int kind;
    public final Object captured;

    public MiscThunk(int i, Object obj) {
        this.kind = i;
        this.captured = obj;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        Object obj = this.captured;
        switch (i) {
            case 0:
                return ChatScreensKt.shareInviteLink((Context) obj);
            case 1:
                return MainScreenKt.runOnClick((Action) obj);
            default:
                return MainScreenKt.toFloatValue((Float) obj);
        }
    }
}
