package io.nekohasekai.sfa.vapen;

import entries.EntryLists;
import enums.EntryList;

/**
 * values(), and so getEntries, follow declaration order. Reordering the constants changes their
 * ordinals.
 */
public enum SendState {
    Sent,
    Sending,
    Failed;

    private static final EntryList $ENTRIES = EntryLists.create(values());

    public static EntryList getEntries() {
        return $ENTRIES;
    }
}
