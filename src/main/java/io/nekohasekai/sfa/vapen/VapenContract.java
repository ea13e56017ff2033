/*
 * Holds fixed service constants and three URL helpers. One builds a subscription URL from a base
 * and an optional entry, one masks subscription tokens in server messages, and one turns pasted
 * text into a canonical subscription link. Parsing accepts only http or https links to a fixed
 * host set whose path starts with /sub/<token>. It always rebuilds the link as https with a
 * lowercased host and drops any port, query or further path.
 */
package io.nekohasekai.sfa.vapen;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

public final class VapenContract {
    public static final String API_BASE = "https://gateway.service.example";
    public static final String CAPABILITIES = "awg,vlessenc,awg2";
    public static final String GOOGLE_SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
    private static final Set<String> OWN_SUB_HOSTS = SetsKt.setOf(new String[]{"gateway.service.example", "edge.service.example", "node.mirror.example", "mirror.example"});
    public static final VapenContract INSTANCE = new VapenContract();

    private VapenContract() {
    }

    public static final String subscriptionUrl(String base, String entry) {
        // Strip trailing slashes from the base before appending the path.
        int end = base.length();
        while (end > 0 && base.charAt(end - 1) == '/') {
            end--;
        }
        String url = base.substring(0, end) + "/sing_box?caps=" + CAPABILITIES;
        // e.g. a base ending in "/" with entry x gives base +
        // "/sing_box?caps=awg,vlessenc,awg2&entry=x". The entry is appended as is, and a blank
        // entry adds no entry parameter.
        return StringsKt.isBlank(entry) ? url : url + "&entry=" + entry;
    }

    public static final String sanitize(String serverMessage) {
        return Pattern.compile("/sub/[^/]+").matcher(serverMessage).replaceAll("/sub/***");
    }

    public static final String parseSubscriptionUrl(String raw) {
        String trimmed = StringsKt.trim(raw).toString();
        // The scheme may be written in any case.
        Pattern urlPattern = Pattern.compile("^https?://([^/\\s]+)(/.*)?$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher urlMatcher = urlPattern.matcher(trimmed);
        if (!urlMatcher.find()) {
            return null;
        }
        String host = urlMatcher.group(1);
        // Drops any port, e.g. host:8443 becomes host, before the host set is checked.
        int colon = host.indexOf(':');
        if (colon != -1) {
            host = host.substring(0, colon);
        }
        String lowerHost = host.toLowerCase(Locale.ROOT);
        if (!OWN_SUB_HOSTS.contains(lowerHost)) {
            return null;
        }
        String path = urlMatcher.group(2) == null ? "" : urlMatcher.group(2);
        // The token stops at /, ?, # or whitespace, so "/sub/abc?x=1" yields abc, and a path that
        // does not start with /sub/ is rejected.
        Pattern subPattern = Pattern.compile("^/sub/([^/?#\\s]+)");
        Matcher subMatcher = subPattern.matcher(path);
        if (!subMatcher.find()) {
            return null;
        }
        String token = subMatcher.group(1);
        if (StringsKt.isBlank(token)) {
            return null;
        }
        return "https://" + lowerHost + "/sub/" + token;
    }
}
