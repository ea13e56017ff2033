// Stand-in for the sing-box engine library (io.nekohasekai.libbox, native, not to be had here):
// it works in process from the config it is given and opens no tun device.
package io.nekohasekai.libbox;

import java.util.List;

public final class LogIterator {
    private final List<LogEntry> items;
    private int next;

    LogIterator(List<LogEntry> items) {
        this.items = items;
    }

    public boolean hasNext() {
        return next < items.size();
    }

    public LogEntry next() {
        return items.get(next++);
    }
}
