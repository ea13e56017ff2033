package io.nekohasekai.sfa.vapen;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * values(), and so getEntries, follow declaration order. Reordering the constants changes their
 * ordinals.
 */
public enum SendState {
    Sent,
    Sending,
    Failed;

    private static final EnumEntries<SendState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SendState> getEntries() {
        return $ENTRIES;
    }
}
