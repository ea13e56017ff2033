/*
 * Lists five run states: Stopped, Starting, Started, Stopping and Paused.
 */
package io.nekohasekai.sfa.constant;

public enum Status {
    Stopped,
    Starting,
    Started,
    Stopping,
    Paused
}
