package io.nekohasekai.sfa.constant;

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

    private static final kotlin.enums.EnumEntries<Alert> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<Alert> getEntries() {
        return $ENTRIES;
    }
}
