/*
 * Applies one of fifteen state changes to a captured MutableStateHolder, with kind choosing the
 * target function. Kinds 0 to 9 call ChatScreensKt helpers for the block, unlink, alert, menu and
 * new-chat sheet state, kind 10 calls LoginScreenKt.setLoginFlag, and 11 and above call
 * MainScreenKt sheet helpers. Paired show and hide kinds, such as 0 and 1 or 5 and 6, take the
 * same holder type, so one holder can be handed to both.
 */
package io.nekohasekai.sfa.ui;

import functions.Action;

import runtime.MutableStateHolder;

public final class ScreenActionThunk implements Action {

    /**
     * Any value from 14 up, or below 0, reaches the default and calls hideSheet.
     */
    public final int kind;
    public final MutableStateHolder zeroArg;

    /**
     * The holder comes first and kind last.
     */
    public ScreenActionThunk(MutableStateHolder sharedBoolean, int i) {
        this.kind = i;
        this.zeroArg = sharedBoolean;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ChatScreensKt.showBlockDialog(this.zeroArg);
            case 1:
                return ChatScreensKt.hideBlockDialog(this.zeroArg);
            case 2:
                return ChatScreensKt.dismissAlert(this.zeroArg);
            case 3:
                return ChatScreensKt.showBubbleMenu(this.zeroArg);
            case 4:
                return ChatScreensKt.dismissMenu(this.zeroArg);
            case 5:
                return ChatScreensKt.showUnlinkDialog(this.zeroArg);
            case 6:
                return ChatScreensKt.hideUnlinkDialog(this.zeroArg);
            case 7:
                return ChatScreensKt.hideMenu(this.zeroArg);
            case 8:
                return ChatScreensKt.dismissNewChatSheet(this.zeroArg);
            case 9:
                return ChatScreensKt.hideNewChatSheet(this.zeroArg);
            case 10:
                return LoginScreenKt.setLoginFlag(this.zeroArg);
            case 11:
                return MainScreenKt.resetSheetFlag(this.zeroArg);
            case 12:
                return MainScreenKt.openSheet(this.zeroArg);
            case 13:
                return MainScreenKt.showSheet(this.zeroArg);
            default:
                return MainScreenKt.hideSheet(this.zeroArg);
        }
    }
}
