/*
 * Picks one of five behaviours over two captured values by kind: kinds 0 to 2 forward to
 * ChatScreensKt composables, kind 3 handles a drag event, and any other kind applies a resolved
 * typeface to a range of text. In the drag path the GestureState is shared state: its collecting
 * flag and channel let the first accepted drag start one coroutine collector, and later accepted
 * drags only push a ScrollDelta into that same channel. In the font path, a FontRequest's missing
 * weight, style or synthesis gets a default before the TypefaceCache's provider resolves a
 * typeface.
 */
package io.nekohasekai.sfa.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;

import androidx.room.o0_2;

import base.UnitResult;

import cache.CacheEntry;

import channels.SendChannel;

import coroutines.CoroutineBuilders;

import font.FontFamily;
import font.FontProvider;
import font.FontResult;
import font.FontStyle;
import font.FontSynthesis;
import font.FontWeight;

import functions.OneArgFunction;
import functions.ThreeArgFunction;

import geometry.OffsetValue;

import gestures.GestureState;
import gestures.ScrollCollector;
import gestures.ScrollDelta;

import lazy.ColumnScope;

import layout.LayoutScope;

import motion.FloatMath;

import pointer.DragEvent;

import runtime.Composer;
import runtime.MutableStateHolder;

import spans.TypefaceSpan;

import text.FontRequest;

import textlayout.TextLayoutHolder;

import typeface.TypefaceCache;

import velocity.ScrollController;

public final class ChatScreenFunction3 implements ThreeArgFunction {

    public final int kind;
    public final Object captured;

    public final Object second;

    /**
     * kind decides how captured and second are cast; for kind 3 they must be a GestureState and a
     * ScrollController, and for the default branch a Spannable and a TextLayoutHolder.
     */
    public ChatScreenFunction3(int i, Object obj, Object obj2) {
        this.kind = i;
        this.captured = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        int i = this.kind;
        Object obj4 = this.captured;
        Object obj5 = this.second;
        switch (i) {
            case 0:
                return ChatScreensKt.conversationBody((ChatViewModel) obj4, (OneArgFunction) obj5, (LayoutScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 1:
                return ChatScreensKt.phoneCardItem((ChatViewModel) obj4, (Context) obj5, (ColumnScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 2:
                return ChatScreensKt.searchField((String) obj4, (MutableStateHolder) obj5, (ColumnScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 3:
                GestureState gestureState = (GestureState) obj4;
                ScrollController scrollController = (ScrollController) obj5;
                DragEvent dragEvent = (DragEvent) obj;
                DragEvent dragEvent2 = (DragEvent) obj2;
                OffsetValue offsetValue = (OffsetValue) obj3;
                // elapsedTime is reset on every kind 3 call, including drags that canDrag rejects.
                gestureState.elapsedTime = 0L;
                // Only drags accepted by the state's canDrag predicate start collection or produce
                // a delta; rejected ones return Unit right after the reset above.
                if ((Boolean) gestureState.canDrag.invoke(dragEvent)) {
                    // Start the collector once, then forward every drag delta through the channel
                    if (!gestureState.collecting) {
                        // The channel is created only when absent, so a channel left from an
                        // earlier drag is reused rather than replaced.
                        if (gestureState.channel == null) {
                            gestureState.channel = o0_2.a(Integer.MAX_VALUE, 6, null);
                        }
                        // collecting is set before the launch and nothing in this method clears
                        // it, so each later accepted drag skips this block and only sends its
                        // delta.
                        gestureState.collecting = true;
                        CoroutineBuilders.launch(gestureState.coroutineScope(), null, null, new ScrollCollector(gestureState, null), 3);
                    }
                    FloatMath.track(scrollController, dragEvent, 0L);
                    // The delta is the second drag event's position minus the given offset,
                    // computed on their packed long forms.
                    long delta = OffsetValue.minus(dragEvent2.position, offsetValue.packedValue);
                    SendChannel channel = gestureState.channel;
                    // When no channel exists the delta is not sent.
                    if (channel != null) {
                        channel.offer(new ScrollDelta(delta));
                    }
                }
                return UnitResult.INSTANCE;
            default:
                Spannable spannable = (Spannable) obj4;
                TextLayoutHolder textLayoutHolder = (TextLayoutHolder) obj5;
                FontRequest fontRequest = (FontRequest) obj;
                // The second and third invoke arguments are the start and end offsets of the span
                // in the Spannable.
                int intValue = ((Integer) obj2).intValue();
                int intValue2 = ((Integer) obj3).intValue();
                FontFamily fontFamily = fontRequest.fontFamily;
                FontWeight fontWeight = fontRequest.fontWeight;
                // A missing weight falls back to FontWeight.DEFAULT, a missing style to 0 and
                // missing synthesis to 65535, so the provider never receives a null weight.
                if (fontWeight == null) {
                    fontWeight = FontWeight.DEFAULT;
                }
                FontStyle fontStyle = fontRequest.fontStyle;
                int i2 = fontStyle != null ? fontStyle.value : 0;
                FontSynthesis fontSynthesis = fontRequest.fontSynthesis;
                int i3 = fontSynthesis != null ? fontSynthesis.value : 65535;
                TypefaceCache typefaceCache = (TypefaceCache) textLayoutHolder.typefaceCache;
                FontResult result = ((FontProvider) typefaceCache.fontProvider).resolve(fontFamily, fontWeight, i2, i3);
                Typeface typeface;
                if (!(result instanceof FontResult)) {
                    // Chain the result onto the cache's previous entry
                    CacheEntry previous = typefaceCache.lastEntry;
                    typeface = (Typeface) (typefaceCache.lastEntry = new CacheEntry(result, previous)).value;
                } else {
                    typeface = (Typeface) result.value;
                }
                // The span covers the range from start up to end, so start 4 and end 9 style the
                // five characters at offsets 4 through 8.
                spannable.setSpan(new TypefaceSpan(1, typeface), intValue, intValue2, 33);
                return UnitResult.INSTANCE;
        }
    }
}
