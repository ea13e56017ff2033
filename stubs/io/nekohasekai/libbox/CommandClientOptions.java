// Stand-in for the sing-box engine library (io.nekohasekai.libbox, native, not to be had here):
// it works in process from the config it is given and opens no tun device.
package io.nekohasekai.libbox;

public final class CommandClientOptions {
    private int command;

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }
}
