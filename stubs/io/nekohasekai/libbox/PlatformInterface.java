// Stand-in for the sing-box engine library (io.nekohasekai.libbox, native, not to be had here):
// it works in process from the config it is given and opens no tun device.
package io.nekohasekai.libbox;

/** What the host app offers the engine; the stand-in opens no tun device and asks nothing of it. */
public interface PlatformInterface {
}
