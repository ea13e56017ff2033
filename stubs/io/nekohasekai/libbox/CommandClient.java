// Stand-in for the sing-box engine library (io.nekohasekai.libbox, native, not to be had here):
// it works in process from the config it is given and opens no tun device.
package io.nekohasekai.libbox;

/** A client of the running command server of this process. */
public final class CommandClient {
    private final CommandClientHandler handler;
    private final CommandClientOptions options;
    private volatile boolean connected;

    CommandClient(CommandClientHandler handler, CommandClientOptions options) {
        this.handler = handler;
        this.options = options;
    }

    /** Connects and hands the handler what its command asks for. */
    public void connect() throws Exception {
        CommandServer server = CommandServer.running();
        connected = true;
        switch (options.getCommand()) {
            case Libbox.CommandGroup:
                handler.writeGroups(server.groups());
                break;
            case Libbox.CommandLog:
                handler.clearLogs();
                handler.writeLogs(server.logs());
                break;
            case Libbox.CommandStatus:
                handler.writeStatus(server.status());
                break;
            default:
                throw new Exception("unknown command: " + options.getCommand());
        }
    }

    public void disconnect() {
        if (!connected) return;
        connected = false;
        handler.disconnected("closed");
    }

    public void selectOutbound(String groupTag, String outboundTag) throws Exception {
        CommandServer.running().selectOutbound(groupTag, outboundTag);
    }

    public void serviceReload() throws Exception {
        CommandServer.running().handler().serviceReload();
    }
}
