/*
 * Builds one of three sheet or row contents from values captured at construction plus the layout
 * scope, composer and int passed to invoke. Each constructor fixes kind and fills the four generic
 * fields, and invoke casts them back to the types that constructor took, so a field's meaning
 * depends on which constructor made the object. Kinds 0 and 1 go to ChatScreensKt, and anything
 * else goes to MainScreenKt.mainSheetContent.
 */
package io.nekohasekai.sfa.ui;

import android.content.Context;

import functions.Action;
import functions.ThreeArgFunction;

import io.nekohasekai.sfa.vapen.ChatConv;

import layout.LayoutScope;

import runtime.Composer;
import runtime.MutableStateHolder;

public final class ChatContentLambda implements ThreeArgFunction {

    public final int kind;
    public final Object captured;

    public final Object zeroArg;

    public final Object extra;

    public final MutableStateHolder last;

    /**
     * Sets kind 2, the mainSheetContent path: captured holds the AppUiState, zeroArg and extra
     * hold the two actions, and last holds the state holder, in the order mainSheetContent takes
     * them.
     */
    public ChatContentLambda(AppUiState appUiState, Action action, Action action2, MutableStateHolder mutableStateHolder) {
        this.kind = 2;
        this.captured = appUiState;
        this.zeroArg = action;
        this.extra = action2;
        this.last = mutableStateHolder;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        int i = this.kind;
        Object obj4 = this.captured;
        Object obj5 = this.zeroArg;
        Object obj6 = this.extra;
        MutableStateHolder mutableStateHolder = this.last;
        switch (i) {
            case 0:
                return ChatScreensKt.blockToggleRow((ChatViewModel) obj4, (ChatConv) obj5, mutableStateHolder, (MutableStateHolder) obj6, (LayoutScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 1:
                return ChatScreensKt.chatSheetContent((ChatViewModel) obj4, mutableStateHolder, (Action) obj5, (Context) obj6, (LayoutScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            default:
                return MainScreenKt.mainSheetContent((AppUiState) obj4, (Action) obj5, (Action) obj6, mutableStateHolder, (LayoutScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
        }
    }

    /**
     * Sets kind 0 for blockToggleRow; the first holder goes to last and the second to extra,
     * matching blockToggleRow's third and fourth parameters.
     */
    public ChatContentLambda(ChatViewModel chatViewModel, ChatConv chatConv, MutableStateHolder mutableStateHolder, MutableStateHolder mutableStateHolder2) {
        this.kind = 0;
        this.captured = chatViewModel;
        this.zeroArg = chatConv;
        this.last = mutableStateHolder;
        this.extra = mutableStateHolder2;
    }

    /**
     * Sets kind 1 for chatSheetContent, storing the action in zeroArg and the Context in extra;
     * here zeroArg is an Action, not a ChatConv as in kind 0.
     */
    public ChatContentLambda(ChatViewModel chatViewModel, MutableStateHolder mutableStateHolder, Action action, Context context) {
        this.kind = 1;
        this.captured = chatViewModel;
        this.last = mutableStateHolder;
        this.zeroArg = action;
        this.extra = context;
    }
}
