package de.brirevik.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/** Dates in the device's format. */
public class AndroidDateUtil {

    /** "date, start – end", or only the date when the start time is not valid. */
    public static String getStartEndTime(Date start, Date end, boolean startTimeValid, Context context) {
        String day = DateFormat.getDateFormat(context).format(start);
        if (!startTimeValid) return day;
        java.text.DateFormat time = DateFormat.getTimeFormat(context);
        return day + ", " + time.format(start) + (end != null ? " – " + time.format(end) : "");
    }
}
