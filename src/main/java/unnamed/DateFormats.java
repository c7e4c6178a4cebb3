/*
 * Builds date strings and date descriptions from CalendarUtil formats and Android string
 * templates. getDateString shows a date in the current year as month and day, and any other date
 * with its year, deciding through isSameYear. getDateDescription puts an optional today template,
 * then a start or end template, around that string.
 */
package unnamed;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class DateFormats {
    public static String getDateDescription(
            Context context, long timeInMillis, boolean isToday, boolean isStartDate, boolean isEndDate) {
        String template;
        String dateString = getDateString(timeInMillis);
        // The today template wraps the date first, so a date that is both today and a start date
        // is formatted twice: the start template receives the already wrapped string.
        if (isToday) {
            template = context.getString(StringIds.mtrl_picker_today_description);
            dateString = String.format(template, dateString);
        }
        // A start flag wins over an end flag; with neither set, the date string is returned,
        // wrapped only when isToday is true.
        if (isStartDate) {
            template = context.getString(StringIds.mtrl_picker_start_date_description);
        } else {
            if (!isEndDate) {
                return dateString;
            }
            template = context.getString(StringIds.mtrl_picker_end_date_description);
        }
        return String.format(template, dateString);
    }

    public static String formatDate(long timeInMillis) {
        return formatDateInLocale(timeInMillis, Locale.getDefault());
    }

    public static String formatDateInLocale(long timeInMillis, Locale locale) {
        return CalendarUtil.monthDayFormat(locale).format(new Date(timeInMillis));
    }

    public static String getDateString(long timeInMillis) {
        if (isSameYear(timeInMillis)) {
            return formatDate(timeInMillis);
        }
        return formatFullDate(timeInMillis);
    }

    public static String getYearDescription(Context context, int year) {
        // Calendar field 1 is the year; a match with today's year picks the current-year template,
        // and both templates receive the year as an Integer.
        return CalendarUtil.todayCalendar().get(1) == year ? String.format(context.getString(StringIds.mtrl_picker_navigate_to_current_year_description), Integer.valueOf(year)) : String.format(context.getString(StringIds.mtrl_picker_navigate_to_year_description), Integer.valueOf(year));
    }

    public static String formatWeekday(long timeInMillis) {
        return CalendarUtil.weekdayFormat(Locale.getDefault()).format(new Date(timeInMillis));
    }

    public static String formatFullDate(long timeInMillis) {
        return formatFullDateInLocale(timeInMillis, Locale.getDefault());
    }

    public static String formatFullDateInLocale(long timeInMillis, Locale locale) {
        return CalendarUtil.yearMonthDayFormat(locale).format(new Date(timeInMillis));
    }

    public static boolean isSameYear(long timeInMillis) {
        Calendar today = CalendarUtil.todayCalendar();
        Calendar calendar = CalendarUtil.newCalendar();
        calendar.setTimeInMillis(timeInMillis);
        // Only the year fields are compared; month and day are ignored.
        return today.get(1) == calendar.get(1);
    }
}
