// Stand-in for the sing-box engine library (io.nekohasekai.libbox, native, not to be had here):
// it works in process from the config it is given and opens no tun device.
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

public final class OutboundGroup {
    private final String tag;
    private final String type;
    private final boolean selectable;
    private String selected;
    private final List<OutboundGroupItem> items;

    OutboundGroup(String tag, String type, boolean selectable, String selected, List<OutboundGroupItem> items) {
        this.tag = tag;
        this.type = type;
        this.selectable = selectable;
        this.selected = selected;
        this.items = items;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public boolean getSelectable() {
        return selectable;
    }

    public String getSelected() {
        return selected;
    }

    public OutboundGroupItemIterator getItems() {
        return new OutboundGroupItemIterator(new ArrayList<>(items));
    }

    boolean contains(String tag) {
        for (OutboundGroupItem item : items) if (item.getTag().equals(tag)) return true;
        return false;
    }

    void select(String tag) {
        selected = tag;
    }

    OutboundGroup copy() {
        return new OutboundGroup(tag, type, selectable, selected, items);
    }
}
