/*
 * Resolves the theme's Material calendar style and reads its attributes once. The referenced style
 * resources become DayStyle objects for plain, invalid, selected and today days, and for plain,
 * selected and today years. The range fill colour becomes a Paint. Every read happens in the
 * constructor before the TypedArray is recycled, so the fields are fixed afterwards.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;

/** Styles for the calendar's day and year items. */
public final class CalendarDayStyles {
    public final DayStyle dayStyle;
    public final DayStyle dayInvalidStyle;
    public final DayStyle daySelectedStyle;
    public final DayStyle dayTodayStyle;
    public final DayStyle yearStyle;
    public final DayStyle yearSelectedStyle;
    public final DayStyle yearTodayStyle;
    public final Paint paint;

    public CalendarDayStyles(Context context) {
        int calendarStyle =
                ThemeAttributes.resolve(context, AttrIds.materialCalendarStyle,
                        com.google.android.material.datepicker.c.class.getCanonicalName());
        TypedArray calendarAttributes = context.obtainStyledAttributes(calendarStyle, StyleableIds.MaterialCalendar);

        // getResourceId returns 0 when the style attribute is unset, and that 0 is passed on to
        // DayStyle.create.
        dayStyle = DayStyle.create(context, calendarAttributes.getResourceId(StyleableIds.MaterialCalendar_dayStyle, 0));
        dayInvalidStyle = DayStyle.create(context,
                calendarAttributes.getResourceId(StyleableIds.MaterialCalendar_dayInvalidStyle, 0));
        daySelectedStyle = DayStyle.create(context,
                calendarAttributes.getResourceId(StyleableIds.MaterialCalendar_daySelectedStyle, 0));
        dayTodayStyle = DayStyle.create(context,
                calendarAttributes.getResourceId(StyleableIds.MaterialCalendar_dayTodayStyle, 0));

        ColorStateList rangeFillColor =
                ColorUtils.getColorStateList(context, calendarAttributes, StyleableIds.MaterialCalendar_rangeFillColor);

        yearStyle = DayStyle.create(context, calendarAttributes.getResourceId(StyleableIds.MaterialCalendar_yearStyle, 0));
        yearSelectedStyle = DayStyle.create(context,
                calendarAttributes.getResourceId(StyleableIds.MaterialCalendar_yearSelectedStyle, 0));
        yearTodayStyle = DayStyle.create(context,
                calendarAttributes.getResourceId(StyleableIds.MaterialCalendar_yearTodayStyle, 0));

        paint = new Paint();
        // Only the colour for the default state is kept, so state-dependent range colours are
        // dropped.
        paint.setColor(rangeFillColor.getDefaultColor());

        // Recycled last, because calendarAttributes must not be read after this call.
        calendarAttributes.recycle();
    }

}
