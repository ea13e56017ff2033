package io.nekohasekai.sfa.vapen;

import dispatch.RegexMatch;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;

import text.IsoPattern;
import text.StringList;
import text.StringReplacer;
import text.Strings;

public final class ChatTime {
    public static final int $stable = 8;
    private static final IsoPattern ISO = new IsoPattern();
    public static final ChatTime INSTANCE = new ChatTime();

    private ChatTime() {
    }

    /**
     * Returns null unless the trimmed text matches the whole pattern. All fields are read in UTC,
     * and the zone offset is applied at the end.
     */
    public final Long parseMillis(String iso) {
        String trimmed = Strings.trim(iso).toString();
        Matcher matcher = ISO.pattern.matcher(trimmed);
        RegexMatch match = matcher.matches() ? new RegexMatch(11, matcher, trimmed) : null;
        if (match == null) {
            return null;
        }
        StringList groups = (StringList) match.groups();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() drops the current time's milliseconds, so the fraction group is the only source
        // of milliseconds.
        calendar.clear();
        // The month in the text is 1-based, but Calendar months are 0-based.
        calendar.set(Integer.parseInt((String) groups.get(1)), Integer.parseInt((String) groups.get(2)) - 1, Integer.parseInt((String) groups.get(3)), Integer.parseInt((String) groups.get(4)), Integer.parseInt((String) groups.get(5)), Integer.parseInt((String) groups.get(6)));
        String fraction = (String) groups.get(7);
        String str = fraction.length() <= 0 ? null : fraction;
        String frac = null;
        if (str != null) {
            // Fractional seconds, right-padded with zeros to milliseconds.
            StringBuilder padded = new StringBuilder(Strings.drop(1, str));
            while (padded.length() < 3) {
                padded.append('0');
            }
            frac = Strings.take(3, padded.toString());
        }
        int ms = frac != null ? Integer.parseInt(frac) : 0;
        String zone = (String) groups.get(8);
        // An empty zone or "Z" means UTC, so the offset stays zero.
        String str2 = zone.length() > 0 && !zone.equals("Z") ? zone : null;
        long offsetMs = 0;
        if (str2 != null) {
            String tz = StringReplacer.replace(Strings.drop(1, str2), ":", "");
            int minutes = (Integer.parseInt(Strings.take(2, tz)) * 60) + Integer.parseInt(Strings.drop(2, tz));
            // A positive offset means local time is ahead of UTC, so it is subtracted. For
            // example, "+03:00" gives 180 minutes, which is 10,800,000 ms.
            offsetMs = (str2.charAt(0) == '-' ? -minutes : minutes) * 60000L;
        }
        return Long.valueOf((calendar.getTimeInMillis() + ms) - offsetMs);
    }
}
