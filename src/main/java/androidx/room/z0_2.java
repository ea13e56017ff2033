/*
 * Runs one of several one-argument operations, chosen by the integer fixed at construction. invoke
 * switches on that id, and each branch casts its argument to the type it expects, so passing the
 * wrong type throws ClassCastException. The branches read SQL statement results, work out how far
 * a text deletion reaches from the cursor, build fade effects and packed offsets, and notify
 * registered observers under a shared lock. Others list text-processing activities or hand the
 * argument to service, network, chat and config handlers. Any id other than 0 to 28 formats a map
 * entry as text.
 */
package androidx.room;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Network;

import animation.Vector2;

import collect.SetCollector;

import database.SqlStatement;

import emoji.EmojiLookup;

import functions.OneArgFunction;

import geometry.OffsetValue;

import io.nekohasekai.sfa.aidl.IServiceCallback;
import io.nekohasekai.sfa.bg.BoxService;
import io.nekohasekai.sfa.bg.DefaultNetworkMonitor;
import io.nekohasekai.sfa.constant.Status;
import io.nekohasekai.sfa.ui.ChatScreensKt;
import io.nekohasekai.sfa.ui.MainScreenKt;
import io.nekohasekai.sfa.vapen.ChatConv;
import io.nekohasekai.sfa.vapen.ChatRow;
import io.nekohasekai.sfa.vapen.ConfigRepair;
import io.nekohasekai.sfa.vapen.UiConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import keys.ViewModelKey;

import layout.ViewHolderRef;

import mathutil.FloatMath;

import org.json.JSONObject;

import results.UnitResult;

import selection.SelectionState;
import selection.VectorDefaults;

import snapshots.ObserverRegistry;
import snapshots.StateSnapshot;

import textfield.FadeEffect;
import textfield.FieldConstants;
import textfield.TextOffsets;

import textinput.CursorDeletion;
import textinput.EditNode;
import textinput.PositionState;

import textlayout.TextLayoutParams;
import textlayout.TextRanges;

/* Single-argument function whose behaviour is selected by the id passed to the constructor. */
public final class z0_2 implements OneArgFunction {

    /**
     * Branch selector read by invoke on every call; it is final, so one instance always performs
     * the same operation.
     */
    public final int e;

    public z0_2(int i) {
        this.e = i;
    }

    /**
     * Returns a branch-specific value; the deletion branches return null when there is nothing to
     * delete, and several branches return UnitResult.INSTANCE as a plain completion marker.
     */
    @Override
    public final Object invoke(Object obj) {
        // Stays null unless a deletion branch finds a target offset, so a null result means no
        // deletion applies.
        CursorDeletion deletion = null;
        switch (this.e) {
            case 0: {
                SqlStatement statement = (SqlStatement) obj;
                // Advances the statement by one row and returns the result of that single step,
                // without reading any columns.
                return statement.step();
            }
            case 1: {
                SqlStatement statement = (SqlStatement) obj;
                SetCollector ids = new SetCollector();
                // Steps until no row is left and collects column 0 of each row. The long is
                // narrowed to int, and the set drops duplicate ids.
                while (statement.step()) {
                    ids.add((int) statement.getLong(0));
                }
                return FloatMath.toSet(ids);
            }
            case 2:
                // Wraps the given map in a new ViewModelKey.
                return new ViewModelKey((Map) obj);
            case 3:
                // Identity branch: the argument is returned unchanged.
                return obj;
            case 4: {
                TextLayoutParams textLayoutParams = (TextLayoutParams) obj;
                int fieldValue = FieldConstants.value;
                return UnitResult.INSTANCE;
            }
            case 5: {
                PositionState positionState = (PositionState) obj;
                return UnitResult.INSTANCE;
            }
            case 6: {
                SelectionState state = (SelectionState) obj;
                String text = state.value.text;
                long selection = state.selection;
                int initial = TextRanges.initial;
                // The low 32 bits of the packed selection hold its end offset.
                int end = (int) (selection & 0xffffffffL);
                int precedingOffset;
                // An end offset of 0 means nothing precedes the cursor, so precedingOffset stays
                // -1 and no deletion is produced.
                if (end > 0) {
                    EmojiLookup emojiLookup = TextOffsets.emojiLookup();
                    if (emojiLookup == null) {
                        if (end > 0) {
                            // Without an emoji lookup, the step back is one code point, so a
                            // surrogate pair is removed whole. For text of length 3 whose last two
                            // chars form a pair and end 3, this yields 1.
                            precedingOffset = Character.offsetByCodePoints(text, end, -1);
                        } else {
                            precedingOffset = -1;
                        }
                    } else {
                        // Asks the lookup where an emoji containing the char just before the
                        // cursor begins, so multi-char sequences are deleted as one unit. A
                        // negative answer falls back to the single code point step.
                        precedingOffset = emojiLookup.emojiStart(text, end - 1);
                        if (precedingOffset < 0) {
                            if (end > 0) {
                                precedingOffset = Character.offsetByCodePoints(text, end, -1);
                            } else {
                                precedingOffset = -1;
                            }
                        }
                    }
                } else {
                    precedingOffset = -1;
                }
                if (precedingOffset != -1) {
                    // Distance from the cursor back to the target start. For "ab" with end 2 the
                    // offset is 1, giving CursorDeletion(1, 0).
                    int before = (int) (state.selection & 0xffffffffL) - precedingOffset;
                    deletion = new CursorDeletion(before, 0);
                }
                return deletion;
            }
            case 7: {
                SelectionState state = (SelectionState) obj;
                String text = state.value.text;
                long selection = state.selection;
                int initial = TextRanges.initial;
                // Finds the next break after the cursor's end offset; -1 means none, and the
                // branch then returns null.
                int followingOffset = TextOffsets.followingBreak((int) (selection & 0xffffffffL), text);
                if (followingOffset != -1) {
                    // Forward distance. For cursor 3 and a following break at 5, this gives
                    // CursorDeletion(0, 2).
                    int after = followingOffset - (int) (state.selection & 0xffffffffL);
                    deletion = new CursorDeletion(0, after);
                }
                return deletion;
            }
            case 8: {
                SelectionState state = (SelectionState) obj;
                // A null offset means no previous word boundary exists, and the branch returns
                // null.
                Number offset = state.previousWordOffset();
                if (offset != null) {
                    int intValue = offset.intValue();
                    long selection = state.selection;
                    int initial = TextRanges.initial;
                    // Counts back from the cursor to the word start. Cursor 10 with a word start
                    // at 4 gives CursorDeletion(6, 0).
                    deletion = new CursorDeletion((int) (selection & 0xffffffffL) - intValue, 0);
                }
                return deletion;
            }
            case 9: {
                SelectionState state = (SelectionState) obj;
                Number offset = state.nextWordOffset();
                if (offset != null) {
                    int intValue = offset.intValue();
                    long selection = state.selection;
                    int initial = TextRanges.initial;
                    // Forward counterpart of the previous branch: next word offset 14 with cursor
                    // 10 gives CursorDeletion(0, 4).
                    deletion = new CursorDeletion(0, intValue - (int) (selection & 0xffffffffL));
                }
                return deletion;
            }
            case 10: {
                SelectionState state = (SelectionState) obj;
                Number offset = state.previousLineOffset();
                if (offset != null) {
                    int intValue = offset.intValue();
                    long selection = state.selection;
                    int initial = TextRanges.initial;
                    // Same arithmetic as the word case, but measured to the previous line offset.
                    deletion = new CursorDeletion((int) (selection & 0xffffffffL) - intValue, 0);
                }
                return deletion;
            }
            case 11: {
                SelectionState state = (SelectionState) obj;
                Number offset = state.nextLineOffset();
                if (offset != null) {
                    int intValue = offset.intValue();
                    long selection = state.selection;
                    int initial = TextRanges.initial;
                    // Same arithmetic as the forward word case, but measured to the next line
                    // offset.
                    deletion = new CursorDeletion(0, intValue - (int) (selection & 0xffffffffL));
                }
                return deletion;
            }
            case 12: {
                List values = (List) obj;
                Object saver = FadeEffect.saver;
                // Rebuilds a FadeEffect from a two-element list: index 1 holds the orientation
                // flag (true selects Vertical) and index 0 holds the offset. For [0.5f, true] the
                // result is FadeEffect(Vertical, 0.5f).
                ViewHolderRef orientation = ((Boolean) values.get(1)).booleanValue() ? ViewHolderRef.Vertical : ViewHolderRef.Horizontal;
                float offset = (Float) values.get(0);
                return new FadeEffect(orientation, offset);
            }
            case 13:
                // Each observer runs while ObserverRegistry.lock is held, in list order. The size
                // is read once before the loop, and Java monitors are reentrant, so an observer on
                // the same thread can take the lock again.
                synchronized (ObserverRegistry.lock) {
                    List list = (List) ObserverRegistry.observers;
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        ((OneArgFunction) list.get(i)).invoke(obj);
                    }
                }
                return UnitResult.INSTANCE;
            case 14: {
                StateSnapshot snapshot = (StateSnapshot) obj;
                z0_2 emptyObserver = ObserverRegistry.emptyObserver;
                return UnitResult.INSTANCE;
            }
            case 15: {
                Context context = (Context) obj;
                // Asks the package manager for activities that handle PROCESS_TEXT on plain text,
                // with no query flags.
                List<ResolveInfo> listQueryIntentActivities = context.getPackageManager()
                        .queryIntentActivities(new Intent().setAction("android.intent.action.PROCESS_TEXT")
                        .setType("text/plain"), 0);
                // Presized to the query result, because at most every entry is kept; the query
                // order is preserved.
                ArrayList arrayList = new ArrayList<>(listQueryIntentActivities.size());
                for (ResolveInfo resolveInfo : listQueryIntentActivities) {
                    // Activities of other apps must be exported and their permission granted.
                    if (!context.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        if (!activityInfo.exported) {
                            continue;
                        }
                        String str = activityInfo.permission;
                        // A result of 0 is PackageManager.PERMISSION_GRANTED; any other result
                        // skips the activity.
                        if (str != null && context.checkSelfPermission(str) != 0) {
                            continue;
                        }
                    }
                    // Activities from this app's own package reach this line without the export or
                    // permission checks.
                    arrayList.add(resolveInfo);
                }
                return arrayList;
            }
            case 16:
                // Branches 16 to 24 only cast the argument and return whatever the named handler
                // returns.
                return BoxService.onStatusUpdate((Status) obj);
            case 17:
                return BoxService.onServiceCallback((IServiceCallback) obj);
            case 18:
                return DefaultNetworkMonitor.onNetworkUpdate((Network) obj);
            case 19:
                return ChatScreensKt.selectRow((ChatRow) obj);
            case 20:
                return ChatScreensKt.groupConversation((ChatConv) obj);
            case 21:
                return ChatScreensKt.markUnread((ChatConv) obj);
            case 22:
                return ChatScreensKt.filterPersonality((ChatConv) obj);
            case 23:
                return MainScreenKt.isClosing((UiConnection) obj);
            case 24:
                return ConfigRepair.repairObject((JSONObject) obj);
            case 25: {
                List list = (List) obj;
                return UnitResult.INSTANCE;
            }
            case 26: {
                EditNode node = (EditNode) obj;
                return UnitResult.INSTANCE;
            }
            case 27: {
                OffsetValue offsetValue = (OffsetValue) obj;
                // The offset packs x in the high 32 bits and y in the low 32 bits, each as float
                // bits.
                long packed = offsetValue.packed;
                Vector2 vector;
                // Both halves NaN marks an unspecified offset.
                if ((0x7fffffff7fffffffL & packed) != 9205357640488583168L) {
                    float x = Float.intBitsToFloat((int) (packed >> 32));
                    float y = Float.intBitsToFloat((int) (offsetValue.packed & 0xffffffffL));
                    vector = new Vector2(x, y);
                } else {
                    vector = VectorDefaults.unspecified;
                }
                return vector;
            }
            case 28: {
                Vector2 vector = (Vector2) obj;
                float x = vector.v1;
                float y = vector.v2;
                // Inverse of the unpacking above: x's raw bits go into the high word, and y's raw
                // bits are masked to 32 bits so a negative y cannot sign-extend over x.
                long packed = (long) Float.floatToRawIntBits(x) << 32 | Float.floatToRawIntBits(y) & 0xffffffffL;
                return new OffsetValue(packed);
            }
            default: {
                Map.Entry entry = (Map.Entry) obj;
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                StringBuilder builder = new StringBuilder().append(key).append(" : ");
                // Arrays are expanded element by element, so ("ids", [1, 2]) becomes "ids : [1,
                // 2]". A non-String key throws ClassCastException, and a null value appends
                // "null".
                if (value instanceof Object[]) {
                    value = Arrays.toString((Object[]) value);
                }
                return builder.append(value).toString();
            }
        }
    }
}
