// Stand-in for the sing-box engine library (io.nekohasekai.libbox, native, not to be had here):
// it works in process from the config it is given and opens no tun device.
package io.nekohasekai.libbox;

public final class OutboundGroupItem {
    private final String tag;
    private final String type;

    OutboundGroupItem(String tag, String type) {
        this.tag = tag;
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }
}
