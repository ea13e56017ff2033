/*
 * Maps a protocol type string to its display name, matching case-insensitively, so "VMESS" and
 * "vmess" both give "VMess".
 */
package io.nekohasekai.sfa.vapen;

import java.util.Locale;

public final class ProtocolNames {
    public static final ProtocolNames INSTANCE = new ProtocolNames();

    private ProtocolNames() {
    }

    public static final String displayName(String type) {
        switch (type.toLowerCase(Locale.ROOT)) {
            case "hysteria":
                return "Hysteria";
            case "hysteria2":
                return "Hysteria2";
            case "shadowsocks":
                return "Shadowsocks";
            case "trojan":
                return "Trojan";
            case "vmess":
                return "VMess";
            case "awg":
                return "AmneziaWG";
            case "wireguard":
                return "WireGuard";
            default:
                // Unknown types are shown in upper case, so "vless" becomes "VLESS"; Locale.ROOT
                // keeps this stable under locales such as Turkish, where the letter i would change
                // differently.
                return type.toUpperCase(Locale.ROOT);
        }
    }
}
