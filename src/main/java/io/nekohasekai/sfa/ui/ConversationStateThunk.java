/*
 * Reads a captured LazyListState for the conversation screen: kind 0 returns scrollPosition from
 * one ConversationScreen lambda holder, and any other kind returns isAtTop from another. Both read
 * the same list state, so two instances with different kinds observe one list.
 */
package io.nekohasekai.sfa.ui;

import lazy.LazyListState;

import functions.Action;

public final class ConversationStateThunk implements Action {

    public final int kind;
    public final LazyListState state;

    public ConversationStateThunk(LazyListState lazyListState, int i) {
        this.kind = i;
        this.state = lazyListState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ChatScreensKt$ConversationScreen$2$1.scrollPosition(this.state);
            default:
                return ChatScreensKt$ConversationScreen$4$1.isAtTop(this.state);
        }
    }
}
