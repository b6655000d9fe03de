/*
 * Formats epoch milliseconds with the given SimpleDateFormat pattern and locale, building a new
 * formatter on each call.
 */
package de.brirevik.api.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String convertMilisToDateTime(long millis, String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(new Date(millis));
    }
}
