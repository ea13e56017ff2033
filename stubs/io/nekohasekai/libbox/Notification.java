// Stand-in for the sing-box engine library (io.nekohasekai.libbox, native, not to be had here):
// it works in process from the config it is given and opens no tun device.
package io.nekohasekai.libbox;

public final class Notification {
    private final String identifier;
    private final int typeID;
    private final String title;
    private final String subtitle;
    private final String body;
    private final String openURL;

    Notification(String identifier, int typeID, String title, String subtitle, String body, String openURL) {
        this.identifier = identifier;
        this.typeID = typeID;
        this.title = title;
        this.subtitle = subtitle;
        this.body = body;
        this.openURL = openURL;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getTypeID() {
        return typeID;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getBody() {
        return body;
    }

    public String getOpenURL() {
        return openURL;
    }
}
