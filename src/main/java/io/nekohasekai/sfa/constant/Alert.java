package io.nekohasekai.sfa.constant;

/**
 * Entries follow declaration order; reordering or inserting constants changes that order.
 */
public enum Alert {
    EmptyConfiguration,
    StartCommandServer,
    CreateService,
    StartService,
    SelectionReset
}
