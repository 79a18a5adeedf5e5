package com.jalvanex.camera.gallery.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A point in time compared by calendar day, week and month, for the gallery's date headers.
 */
public class DateGroup {

    private final Calendar calendar = Calendar.getInstance();

    public DateGroup(long time) {
        calendar.setTimeInMillis(time);
    }

    public void setTime(long time) {
        calendar.setTimeInMillis(time);
    }

    public long getTime() {
        return calendar.getTimeInMillis();
    }

    public boolean isSameDay(DateGroup other) {
        return isSameMonth(other) && calendar.get(Calendar.DAY_OF_MONTH) == other.calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** True when this day lies fewer than days calendar days before other's day. */
    public boolean isWithinDays(DateGroup other, int days) {
        long diff = Math.round((startOfDay(other.calendar) - startOfDay(calendar)) / 86400000.0);
        return diff >= 0 && diff < days;
    }

    public boolean isSameMonth(DateGroup other) {
        return calendar.get(Calendar.YEAR) == other.calendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == other.calendar.get(Calendar.MONTH);
    }

    /** The weekday's name, e.g. "Monday". */
    public String getWeekLabel() {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime());
    }

    /** The month, e.g. "March 2024". */
    public String getDateLabel() {
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    private static long startOfDay(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d.getTimeInMillis();
    }
}
