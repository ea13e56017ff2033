package io.nekohasekai.sfa.constant;

import v3.a_2;

/**
 * Declaration order fixes ordinal() and entries order, so add new states at the end rather than in
 * between.
 */
public enum Status {
    Stopped,
    Starting,
    Started,
    Stopping,
    Paused;

    private static final x7.a_2 $ENTRIES = a_2.a(values());

    public static x7.a_2 getEntries() {
        return $ENTRIES;
    }
}
