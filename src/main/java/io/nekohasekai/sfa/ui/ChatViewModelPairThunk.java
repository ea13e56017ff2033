/*
 * Runs one of three ChatScreensKt operations on a captured ChatViewModel and state holder when
 * invoked: kind 0 calls unlinkPhone, kind 1 calls reportChat, and any other value calls
 * resetNewChatError, returning that call's result.
 */
package io.nekohasekai.sfa.ui;

import functions.Action;

import runtime.MutableStateHolder;

public final class ChatViewModelPairThunk implements Action {

    public final int kind;
    public final ChatViewModel viewModel;
    public final MutableStateHolder state;

    public ChatViewModelPairThunk(ChatViewModel chatViewModel, MutableStateHolder sharedObject, int i) {
        this.kind = i;
        this.viewModel = chatViewModel;
        this.state = sharedObject;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ChatScreensKt.unlinkPhone(this.viewModel, this.state);
            case 1:
                return ChatScreensKt.reportChat(this.viewModel, this.state);
            default:
                return ChatScreensKt.resetNewChatError(this.viewModel, this.state);
        }
    }
}
