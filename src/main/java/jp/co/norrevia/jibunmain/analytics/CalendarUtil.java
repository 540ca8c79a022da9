package jp.co.norrevia.jibunmain.analytics;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * カレンダー共通ユーティリティ
 */
public class CalendarUtil {

    /**
     * Check to see if two dates are on same day.
     *
     * @param calendar1 calendar object
     * @param calendar2 calendar object
     * @return whether the two dates are on the same day
     */
    public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        // Comparing YEAR and DAY_OF_YEAR in each calendar's own time zone; two calendars in
        // different zones can disagree for the same instant.
        int year1 = calendar1.get(Calendar.YEAR);
        int date1 = calendar1.get(Calendar.DAY_OF_YEAR);

        int year2 = calendar2.get(Calendar.YEAR);
        int date2 = calendar2.get(Calendar.DAY_OF_YEAR);

        return year1 == year2 && date1 == date2;
    }

    /**
     * Calculating the age from the input birthday to the current date.
     *
     * @param today birthday
     * @return age
     */
    public static int calculateAge(Calendar today) {
        // The current time is taken from the default time zone and locale.
        Calendar cal = Calendar.getInstance();
        int todayInt = cal.get(Calendar.YEAR);
        int age = todayInt - today.get(Calendar.YEAR);
        // The birthday moved into this year, e.g. born 2000-12-31 and today is mid-year of 2024:
        // 24 years, then one is subtracted because the birthday has not come yet.
        Calendar birthDate = new GregorianCalendar(
                cal.get(Calendar.YEAR),
                today.get(Calendar.MONTH),
                today.get(Calendar.DATE)
        );
        // before() compares exact instants, so on the birthday itself the time of day of "now"
        // versus midnight decides the result; it is normally after midnight, so the age is
        // counted.
        if (cal.before(birthDate)) {
            age--;
        }
        return age;
    }

}
