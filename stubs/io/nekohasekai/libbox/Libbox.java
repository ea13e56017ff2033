// Stand-in for the sing-box engine library (io.nekohasekai.libbox, native, not to be had here):
// it works in process from the config it is given and opens no tun device.
package io.nekohasekai.libbox;

public final class Libbox {
    public static final int CommandLog = 1;
    public static final int CommandStatus = 2;
    public static final int CommandGroup = 3;

    private Libbox() {
    }

    /** Throws on what is not a usable config. */
    public static void checkConfig(String config) throws Exception {
        Config.parse(config);
    }

    /** A client for one-shot commands to the running command server. */
    public static CommandClient newStandaloneCommandClient() {
        return new CommandClient(null, null);
    }

    public static CommandClient newCommandClient(CommandClientHandler handler, CommandClientOptions options) {
        return new CommandClient(handler, options);
    }
}
