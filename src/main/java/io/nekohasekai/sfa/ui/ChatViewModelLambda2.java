/*
 * Binds a ChatViewModel and a state holder and shows one of two ChatScreensKt dialogs with the
 * composer and int it receives: kind 0 builds reportDialog, and every other kind builds
 * unlinkDialog. Both dialogs get the same holder, so only kind tells them apart.
 */
package io.nekohasekai.sfa.ui;

import functions.TwoArgFunction;

import runtime.Composer;
import runtime.MutableStateHolder;

public final class ChatViewModelLambda2 implements TwoArgFunction {

    public final int kind;
    public final ChatViewModel viewModel;
    public final MutableStateHolder state;

    /**
     * kind is the last constructor argument.
     */
    public ChatViewModelLambda2(ChatViewModel chatViewModel, MutableStateHolder sharedBoolean, int i) {
        this.kind = i;
        this.viewModel = chatViewModel;
        this.state = sharedBoolean;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        ChatViewModel chatViewModel = this.viewModel;
        MutableStateHolder mutableStateHolder = this.state;
        Composer composer = (Composer) obj;
        int intValue = ((Integer) obj2).intValue();
        switch (i) {
            case 0:
                return ChatScreensKt.reportDialog(chatViewModel, mutableStateHolder, composer, intValue);
            default:
                return ChatScreensKt.unlinkDialog(chatViewModel, mutableStateHolder, composer, intValue);
        }
    }
}
