// Stand-in for the sing-box engine library (io.nekohasekai.libbox, native, not to be had here):
// it works in process from the config it is given and opens no tun device.
package io.nekohasekai.libbox;

public final class StringBox {
    private final String value;

    StringBox(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
