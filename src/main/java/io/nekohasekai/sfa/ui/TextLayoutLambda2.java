/*
 * Binds a string and an int and, with the composer and int passed in, draws one of three pieces:
 * kind 0 a ChatScreensKt section header, kind 1 a MainScreenKt load indicator, and any other kind
 * a status dot.
 */
package io.nekohasekai.sfa.ui;

import functions.TwoArgFunction;

import runtime.Composer;

public final class TextLayoutLambda2 implements TwoArgFunction {

    public final int kind;
    public final String text;

    public final int count;

    /**
     * Constructor order is (text, count, kind), so new TextLayoutLambda2("x", 2, 0) stores count 2
     * and kind 0 and renders a section header with count 2.
     */
    public TextLayoutLambda2(String str, int i, int i2) {
        this.kind = i2;
        this.text = str;
        this.count = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        String str = this.text;
        int i2 = this.count;
        Composer composer = (Composer) obj;
        int intValue = ((Integer) obj2).intValue();
        switch (i) {
            case 0:
                return ChatScreensKt.sectionHeader(str, i2, composer, intValue);
            case 1:
                return MainScreenKt.loadIndicator(str, i2, composer, intValue);
            default:
                return MainScreenKt.statusDot(str, i2, composer, intValue);
        }
    }
}
