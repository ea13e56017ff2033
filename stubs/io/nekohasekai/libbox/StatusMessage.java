// Stand-in for the sing-box engine library (io.nekohasekai.libbox, native, not to be had here):
// it works in process from the config it is given and opens no tun device.
package io.nekohasekai.libbox;

public final class StatusMessage {
    private final long memory;
    private final boolean serviceRunning;

    StatusMessage(long memory, boolean serviceRunning) {
        this.memory = memory;
        this.serviceRunning = serviceRunning;
    }

    /** Bytes of memory the engine's process uses. */
    public long getMemory() {
        return memory;
    }

    public boolean getServiceRunning() {
        return serviceRunning;
    }
}
