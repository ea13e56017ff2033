// Stand-in for the sing-box engine library (io.nekohasekai.libbox, native, not to be had here):
// it works in process from the config it is given and opens no tun device.
package io.nekohasekai.libbox;

/** Options that override parts of the config at start; the app passes none. */
public final class OverrideOptions {
}
