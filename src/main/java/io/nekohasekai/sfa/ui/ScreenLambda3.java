/*
 * Captures three values and, with the scope, composer and int given to invoke, builds one of three
 * row or list contents chosen by kind. Kind 0 renders a chat line through
 * ChatScreensKt.chatLineContent, kind 1 renders a status row, and any other kind renders the main
 * list through MainScreenKt. The general constructor stores its arguments in field order, while
 * the AppUiState constructor puts the state in zeroArg and the function in captured, where the
 * kind 2 branch reads them.
 */
package io.nekohasekai.sfa.ui;

import io.nekohasekai.sfa.vapen.ChatLine;

import functions.OneArgFunction;
import functions.Action;
import functions.ThreeArgFunction;

import box.BoxScope;

import layout.LayoutScope;
import layout.RowScope;

import runtime.Composer;
import runtime.MutableStateHolder;

public final class ScreenLambda3 implements ThreeArgFunction {

    public final int kind;
    public final Object captured;

    public final Object zeroArg;

    public final Object stateHolder;

    /**
     * Fixes kind 2; the swapped field assignments match the default branch, which reads the state
     * from zeroArg and the callback from captured.
     */
    public ScreenLambda3(AppUiState appUiState, OneArgFunction oneArgFunction, MutableStateHolder mutableStateHolder) {
        this.kind = 2;
        this.zeroArg = appUiState;
        this.captured = oneArgFunction;
        this.stateHolder = mutableStateHolder;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        int i = this.kind;
        Object obj4 = this.captured;
        Object obj5 = this.zeroArg;
        Object obj6 = this.stateHolder;
        switch (i) {
            case 0:
                return ChatScreensKt.chatLineContent((OneArgFunction) obj4, (ChatLine) obj5, (MutableStateHolder) obj6, (LayoutScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 1:
                return MainScreenKt.statusRowContent((BoxScope) obj4, (AppUiState) obj5, (Action) obj6, (RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            default:
                return MainScreenKt.mainListContent((AppUiState) obj5, (OneArgFunction) obj4, (MutableStateHolder) obj6, (LayoutScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
        }
    }

    /**
     * Accepts any kind; for kind 0 pass (callback, ChatLine, holder) and for kind 1 (BoxScope,
     * AppUiState, Action), since invoke casts the fields in that order.
     */
    public ScreenLambda3(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.captured = obj;
        this.zeroArg = obj2;
        this.stateHolder = obj3;
    }
}
