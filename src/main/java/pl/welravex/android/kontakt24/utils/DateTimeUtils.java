/*
 * Formats Joda-Time values as short Polish text: a timestamp relative to today, and a remaining
 * duration as days plus hours.
 */
package pl.welravex.android.kontakt24.utils;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.R;

public class DateTimeUtils {

    public static String toShortText(DateTime dt) {
        if (dt == null) {
            return "";
        }
        // Midnight at the start of today in the default zone. isAfter is strict, so a time of
        // exactly midnight falls into the "yesterday" branch, and anything at or before
        // yesterday's midnight shows weekday, day and month.
        DateTime today = new DateTime().withTime(0, 0, 0, 0);
        DateTime yesterday = today.minusDays(1);

        DateTimeFormatter fmt = DateTimeFormat.forPattern("HH:mm");
        if (dt.isAfter(today)) {
            return dt.toString(fmt);
        } else if (dt.isAfter(yesterday)) {
            return App.getContext().getResources().getText(R.string.yesterday) + " " + dt.toString(fmt);
        } else {
            return dt.toString(DateTimeFormat.forPattern("EEEE, d MMMM"));
        }
    }

    public static String getTimeLeftText(Duration duration) {
        if (duration == null) {
            return "";
        }
        long hours = duration.getStandardHours();
        // Rounds to the nearest hour, so 1 h 30 min counts as 2 h; then 49 h becomes 2 days and 1
        // hour, giving "2 dni 1 godz.".
        if ((duration.getStandardMinutes() % 60) >= 30) {
            hours++;
        }
        long days = hours / 24;
        hours = hours % 24;

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%d %s", days, days == 1 ? "dzień" : "dni"));
        sb.append(" ");
        sb.append(String.format("%d %s", hours, "godz."));
        return sb.toString();
    }
}
