package io.nekohasekai.sfa.vapen;

/**
 * values() and entries follow declaration order. Reordering the constants changes their ordinals.
 */
public enum SendState {
    Sent,
    Sending,
    Failed
}
