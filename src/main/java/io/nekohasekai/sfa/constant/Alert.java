package io.nekohasekai.sfa.constant;

import v3.a_2;

/**
 * Built once from values(), so entries follow declaration order; reordering or inserting constants
 * changes that order.
 */
public enum Alert {
    EmptyConfiguration,
    StartCommandServer,
    CreateService,
    StartService,
    SelectionReset;

    private static final x7.a_2 $ENTRIES = a_2.a(values());

    public static x7.a_2 getEntries() {
        return $ENTRIES;
    }
}
