// Stand-in for the sing-box engine library (io.nekohasekai.libbox, native, not to be had here):
// it works in process from the config it is given and opens no tun device.
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A parsed, validated config: its outbounds by tag and its selector and urltest groups. */
final class Config {
    final Map<String, String> outboundTypes = new LinkedHashMap<>();
    final List<OutboundGroup> groups = new ArrayList<>();
    boolean needWifiState;

    /**
     * Only outbound tags named by groups, route rules and route.final are checked here, and
     * unknown fields pass; sing-box also builds the inbounds and DNS servers and rejects unknown
     * fields, so a config passing here can still fail there.
     */
    static Config parse(String content) throws Exception {
        JSONObject root;
        try {
            root = new JSONObject(content);
        } catch (JSONException | NullPointerException e) {
            throw new Exception("decode config: not a JSON object");
        }
        Config config = new Config();
        JSONArray outbounds = root.optJSONArray("outbounds");
        for (int i = 0; outbounds != null && i < outbounds.length(); i++) {
            JSONObject outbound = outbounds.optJSONObject(i);
            String type = outbound == null ? "" : outbound.optString("type");
            String tag = outbound == null ? "" : outbound.optString("tag");
            if (type.isEmpty()) throw new Exception("outbounds[" + i + "]: missing type");
            if (tag.isEmpty()) throw new Exception("outbounds[" + i + "]: missing tag");
            config.outboundTypes.put(tag, type);
        }
        for (int i = 0; outbounds != null && i < outbounds.length(); i++) {
            JSONObject outbound = outbounds.getJSONObject(i);
            String type = outbound.getString("type");
            if (!type.equals("selector") && !type.equals("urltest")) continue;
            String tag = outbound.getString("tag");
            JSONArray members = outbound.optJSONArray("outbounds");
            if (members == null || members.length() == 0) throw new Exception("outbound/" + type + "[" + tag + "]: missing outbounds");
            List<OutboundGroupItem> items = new ArrayList<>();
            for (int j = 0; j < members.length(); j++) {
                String member = members.optString(j);
                config.requireOutbound("outbound/" + type + "[" + tag + "]", member);
                items.add(new OutboundGroupItem(member, config.outboundTypes.get(member)));
            }
            // This stub reads default for urltest groups too and reports it, or the first member,
            // as selected; in sing-box a urltest group takes no default and picks its member by
            // measured latency.
            String selected = outbound.optString("default", items.get(0).getTag());
            config.requireOutbound("outbound/" + type + "[" + tag + "]: default", selected);
            config.groups.add(new OutboundGroup(tag, type, type.equals("selector"), selected, items));
        }
        JSONObject route = root.optJSONObject("route");
        if (route != null) {
            JSONArray rules = route.optJSONArray("rules");
            for (int i = 0; rules != null && i < rules.length(); i++) {
                JSONObject rule = rules.optJSONObject(i);
                if (rule == null) continue;
                if (rule.has("outbound")) config.requireOutbound("route.rules[" + i + "]", rule.optString("outbound"));
                config.needWifiState |= usesWifi(rule);
            }
            if (route.has("final")) config.requireOutbound("route.final", route.optString("final"));
        }
        JSONObject dns = root.optJSONObject("dns");
        JSONArray dnsRules = dns == null ? null : dns.optJSONArray("rules");
        for (int i = 0; dnsRules != null && i < dnsRules.length(); i++) {
            JSONObject rule = dnsRules.optJSONObject(i);
            if (rule != null) config.needWifiState |= usesWifi(rule);
        }
        return config;
    }

    private void requireOutbound(String where, String tag) throws Exception {
        if (!outboundTypes.containsKey(tag)) throw new Exception(where + ": outbound not found: " + tag);
    }

    private static boolean usesWifi(JSONObject rule) {
        for (Iterator<String> keys = rule.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equals("wifi_ssid") || key.equals("wifi_bssid")) return true;
        }
        return false;
    }

    OutboundGroup group(String tag) {
        for (OutboundGroup group : groups) if (group.getTag().equals(tag)) return group;
        return null;
    }
}
