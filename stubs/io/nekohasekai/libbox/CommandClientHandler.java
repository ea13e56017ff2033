// Stand-in for the sing-box engine library (io.nekohasekai.libbox, native, not to be had here):
// it works in process from the config it is given and opens no tun device.
package io.nekohasekai.libbox;

public interface CommandClientHandler {
    void disconnected(String message);

    void clearLogs();

    void writeLogs(LogIterator messageList);

    void writeGroups(OutboundGroupIterator groups);

    void writeStatus(StatusMessage message);
}
