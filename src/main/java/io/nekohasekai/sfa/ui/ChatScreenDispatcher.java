/*
 * A two-argument function object that forwards to one of four ChatScreensKt functions, chosen by
 * the switching_field fixed at construction. At call time the first argument is cast to o_2 and
 * the second is unboxed to an int. The stored function object is cast to whatever type the chosen
 * target expects.
 */
package io.nekohasekai.sfa.ui;

import f8.p_2;

import io.nekohasekai.sfa.vapen.ChatConv;

import u0.o_2;
import u0.z0_2;

/** Calls one of the ChatScreensKt composables, chosen by switching_field. */
public final class ChatScreenDispatcher implements p_2 {
    public final Object function;
    public final int switching_field;

    public ChatScreenDispatcher(int switching_field, Object function) {
        this.switching_field = switching_field;
        this.function = function;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // obj2 must be a non-null Integer, or the cast or the unboxing throws.
        int iIntValue = ((Integer) obj2).intValue();
        // Values 0 to 2 pick fixed targets, and any other value falls to blockButtonLabel. That
        // branch requires function to be a ChatConv, or the cast throws ClassCastException.
        switch (this.switching_field) {
            case 0:
                return ChatScreensKt.unlinkDialogContent((z0_2) this.function, (o_2) obj, iIntValue);
            case 1:
                return ChatScreensKt.sendButton((z0_2) this.function, (o_2) obj, iIntValue);
            case 2:
                return ChatScreensKt.conversationDialog((z0_2) this.function, (o_2) obj, iIntValue);
            default:
                return ChatScreensKt.blockButtonLabel((ChatConv) this.function, (o_2) obj, iIntValue);
        }
    }
}
