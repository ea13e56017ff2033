/*
 * Bound to one ChatViewModel, its kind selects the ChatScreensKt call made on invoke: 0 calls
 * closeOpenConversation, 1 calls closeMessenger2, and every other value calls unblockChat. The
 * call's result is returned as is.
 */
package io.nekohasekai.sfa.ui;

import functions.Action;

public final class ChatViewModelThunk implements Action {

    public final int kind;
    public final ChatViewModel viewModel;

    public ChatViewModelThunk(ChatViewModel chatViewModel, int i) {
        this.kind = i;
        this.viewModel = chatViewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ChatScreensKt.closeOpenConversation(this.viewModel);
            case 1:
                return ChatScreensKt.closeMessenger2(this.viewModel);
            default:
                return ChatScreensKt.unblockChat(this.viewModel);
        }
    }
}
