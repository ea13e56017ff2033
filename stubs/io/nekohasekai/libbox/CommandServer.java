// Stand-in for the sing-box engine library (io.nekohasekai.libbox, native, not to be had here):
// it works in process from the config it is given and opens no tun device.
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

/** Holds the running service's config, groups and log; the command clients of this process reach it. */
public final class CommandServer {
    private static volatile CommandServer running;

    private final CommandServerHandler handler;
    private final PlatformInterface platformInterface;
    private final List<LogEntry> logs = new ArrayList<>();
    private Config config;

    public CommandServer(CommandServerHandler handler, PlatformInterface platformInterface) {
        this.handler = handler;
        this.platformInterface = platformInterface;
    }

    static CommandServer running() throws Exception {
        CommandServer server = running;
        if (server == null) throw new Exception("dial command server: connection refused");
        return server;
    }

    CommandServerHandler handler() {
        return handler;
    }

    public void start() throws Exception {
        synchronized (CommandServer.class) {
            if (running != null && running != this) throw new Exception("listen command server: address already in use");
            running = this;
        }
        log(LogEntry.INFO, "command server started");
    }

    public void close() {
        closeService();
        synchronized (CommandServer.class) {
            if (running == this) running = null;
        }
        log(LogEntry.INFO, "command server closed");
    }

    public synchronized void closeService() {
        if (config == null) return;
        config = null;
        log(LogEntry.INFO, "service closed");
    }

    public void setError(String message) {
        log(LogEntry.ERROR, message);
    }

    /**
     * In this stub pause and wake only add a log line and change nothing, unlike libbox, where
     * they pause and wake the running service.
     */
    public void pause() {
        log(LogEntry.INFO, "network: device idle, paused");
    }

    public void wake() {
        log(LogEntry.INFO, "network: device awake, resumed");
    }

    public synchronized boolean needWIFIState() {
        return config != null && config.needWifiState;
    }

    /** Validates the config like checkConfig, then runs it in place of the current one. */
    public void startOrReloadService(String content, OverrideOptions options) throws Exception {
        Config next;
        try {
            next = Config.parse(content);
        } catch (Exception e) {
            log(LogEntry.ERROR, "start service: " + e.getMessage());
            throw e;
        }
        boolean reload;
        synchronized (this) {
            reload = config != null;
            config = next;
        }
        log(LogEntry.INFO, (reload ? "service reloaded: " : "service started: ") + next.outboundTypes.size() + " outbounds, " + next.groups.size() + " groups");
    }

    synchronized void selectOutbound(String groupTag, String outboundTag) throws Exception {
        OutboundGroup group = config == null ? null : config.group(groupTag);
        if (group == null || !group.getSelectable()) throw new Exception("selector not found: " + groupTag);
        if (!group.contains(outboundTag)) throw new Exception("outbound not found in selector " + groupTag + ": " + outboundTag);
        group.select(outboundTag);
        log(LogEntry.INFO, "outbound/selector[" + groupTag + "]: selected " + outboundTag);
    }

    synchronized OutboundGroupIterator groups() {
        List<OutboundGroup> copy = new ArrayList<>();
        if (config != null) for (OutboundGroup group : config.groups) copy.add(group.copy());
        return new OutboundGroupIterator(copy);
    }

    synchronized LogIterator logs() {
        return new LogIterator(new ArrayList<>(logs));
    }

    synchronized StatusMessage status() {
        Runtime runtime = Runtime.getRuntime();
        return new StatusMessage(runtime.totalMemory() - runtime.freeMemory(), config != null);
    }

    private synchronized void log(int level, String message) {
        logs.add(new LogEntry(level, message));
        handler.writeDebugMessage(message);
    }
}
