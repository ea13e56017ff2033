/*
 * Parses an ISO-8601 style timestamp into epoch milliseconds, or returns null when the trimmed
 * text does not match the whole pattern. The date and time fields go into a cleared UTC calendar,
 * and fractional seconds are added as milliseconds. A zone offset is then subtracted so the result
 * is UTC, and a missing zone is read as UTC.
 */
package io.nekohasekai.sfa.vapen;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public final class ChatTime {
    // Groups: 1 year, 2 month, 3 day, 4 hour, 5 minute, 6 second, 7 fraction with its dot (or empty),
    // 8 zone: Z, ±hh:mm, ±hhmm (or empty).
    private static final Pattern ISO = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})[T ](\\d{2}):(\\d{2}):(\\d{2})(\\.\\d+)?(Z|[+-]\\d{2}:?\\d{2})?");
    public static final ChatTime INSTANCE = new ChatTime();

    private ChatTime() {
    }

    public static final Long parseMillis(String iso) {
        String trimmed = StringsKt.trim(iso).toString();
        Matcher matcher = ISO.matcher(trimmed);
        if (!matcher.matches()) {
            return null;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() removes the current time, including its milliseconds, so only the parsed fields
        // count; the calendar stays lenient, so a month of 13 rolls over instead of failing.
        calendar.clear();
        calendar.set(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)) - 1, Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4)), Integer.parseInt(matcher.group(5)), Integer.parseInt(matcher.group(6)));
        String fraction = matcher.group(7) == null ? "" : matcher.group(7);
        String frac = null;
        if (fraction.length() > 0) {
            // Fractional seconds, right-padded with zeros to milliseconds.
            StringBuilder padded = new StringBuilder(StringsKt.drop(fraction, 1));
            while (padded.length() < 3) {
                padded.append('0');
            }
            // Extra digits are cut, not rounded: ".5" gives 500, and ".123456" gives 123.
            frac = StringsKt.take(padded.toString(), 3);
        }
        int ms = frac != null ? Integer.parseInt(frac) : 0;
        String zone = matcher.group(8) == null ? "" : matcher.group(8);
        long offsetMs = 0;
        if (zone.length() > 0 && !zone.equals("Z")) {
            String tz = StringsKt.drop(zone, 1).replace(":", "");
            int minutes = (Integer.parseInt(StringsKt.take(tz, 2)) * 60) + Integer.parseInt(StringsKt.drop(tz, 2));
            // e.g. "+05:30" gives tz "0530", 330 minutes and 19,800,000 ms; subtracting this turns
            // 12:00+05:30 into 06:30 UTC.
            offsetMs = (zone.charAt(0) == '-' ? -minutes : minutes) * 60000L;
        }
        return (calendar.getTimeInMillis() + ms) - offsetMs;
    }
}
