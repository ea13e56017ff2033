/*
 * A two-argument function object that renders a chat view for a fixed ChatViewModel and int. It
 * passes them to ChatScreensKt together with the o_2 and int received at call time.
 */
package io.nekohasekai.sfa.ui;

import f8.p_2;

import u0.o_2;

/** Calls one of the ChatScreensKt screens for a ChatViewModel, chosen by switching_field. */
public final class ChatViewDispatcher implements p_2 {
    public final ChatViewModel function;
    public final int switching_field;
    public final int variable;

    /**
     * Parameter order differs from field order: i becomes variable and i2 becomes switching_field.
     */
    public ChatViewDispatcher(ChatViewModel chatViewModel, int i, int i2) {
        this.switching_field = i2;
        this.function = chatViewModel;
        this.variable = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        o_2 composer = (o_2) obj;
        int iIntValue = ((Integer) obj2).intValue();
        // Only 0 selects renderChatScreen; every other value, negatives included, selects
        // renderMessenger.
        switch (this.switching_field) {
            case 0:
                return ChatScreensKt.renderChatScreen(this.function, this.variable, composer, iIntValue);
            default:
                return ChatScreensKt.renderMessenger(this.function, this.variable, composer, iIntValue);
        }
    }
}
