/*
 * Static helpers that turn dates and minute counts into labels and do minute arithmetic on Date
 * values, using the device's default time zone and locale through Calendar and DateFormat.
 */
package com.tx.passenger.utils;

import android.content.Context;

import com.taxi.passenger.pokicab.accra.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Dates {

  private Dates() {}

  /** Same year and day of year. */
  private static boolean sameDay(Calendar a, Calendar b) {
    return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
  }

  /**
   * Returns the localized today or tomorrow word, otherwise the date in the locale's default
   * format.
   */
  public static String formatDateLabel(Date date, Context context) {
    DateFormat dateFormat = DateFormat.getDateInstance();
    Calendar dateCalendar = Calendar.getInstance();
    dateCalendar.setTime(date);
    Calendar calendarToday = Calendar.getInstance();
    Calendar calendarTomorrow = Calendar.getInstance();
    calendarTomorrow.add(Calendar.DAY_OF_YEAR, 1);
    // The year is compared with the day of year, so the same day in another year reads as a date;
    // on 31 December, tomorrow is day 1 of the next year.
    if (sameDay(dateCalendar, calendarToday)) {
      return context.getString(R.string.today);
    } else if (sameDay(dateCalendar, calendarTomorrow)) {
      return context.getString(R.string.tomorrow);
    } else {
      return dateFormat.format(date);
    }
  }

  public static String formatTimeLabel(Date date, Context context) {
    DateFormat dateFormat = new SimpleDateFormat("HH:mm");
    Calendar calendarToday = Calendar.getInstance();
    Calendar dateCalendar = Calendar.getInstance();
    dateCalendar.setTime(date);
    if (sameDay(dateCalendar, calendarToday)) {
      return dateFormat.format(date);
    } else {
      String dateLabel = formatDateLabel(date, context);
      // A time tomorrow at 09:05 gives the tomorrow label, the "in" string and 09:05, joined by
      // single spaces.
      return String.format("%s %s %s", dateLabel, context.getString(R.string.in), dateFormat.format(date));
    }
  }

  public static int minutesToDays(int minutes) {
    // Rounds up, so a partial day counts as whole: 1441 minutes is about 1.0007 days and gives 2,
    // while 0 gives 0.
    double days = minutes / 1440.0;
    return (int) Math.ceil(days);
  }

  public static int daysToMinutes(int days) {
    return days * 1440;
  }

  public static int millisToMinutes(long millis) {
    float seconds = millis / 1000f;
    float minutes = seconds / 60f;
    // The cast truncates: 90000 ms is 90 s, or 1.5 minutes, and returns 1.
    return (int) minutes;
  }

  public static int currentMinutesOfDay() {
    Calendar calendar = Calendar.getInstance();
    // At 14:30 this gives 14 * 60 + 30 = 870.
    return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
  }

  public static String formatMinutes(int minutes) {
    int hours = minutes / 60;
    hours %= 60;
    minutes %= 60;
    // 125 minutes gives 2 hours and 5 minutes, printed as "02:05".
    return String.format("%02d:%02d", hours, minutes);
  }

  public static Date convertTimeZone(Date date, TimeZone fromTz, TimeZone toTz) {
    // Each zone's offset is its raw offset plus its DST savings when the date falls in daylight
    // time there; moving from a +0 to a +1 zone, neither in DST, adds 3,600,000 ms.
    long fromOffset = fromTz.inDaylightTime(date) ? fromTz.getDSTSavings() : 0;
    fromOffset += fromTz.getRawOffset();
    long toOffset = toTz.inDaylightTime(date) ? toTz.getDSTSavings() : 0;
    toOffset += toTz.getRawOffset();
    return new Date(date.getTime() + toOffset - fromOffset);
  }

  public static Date addMinutes(Date date, int minutes) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.add(Calendar.MINUTE, minutes);
    return calendar.getTime();
  }

  public static Date subtractMinutes(Date date, int minutes) {
    return addMinutes(date, minutes * -1);
  }

  public static boolean isBefore(Date date, Date other) {
    return date.getTime() < other.getTime();
  }

  public static int minutesBetween(Date dateBegin, Date dateEnd) {
    // The absolute value makes argument order irrelevant, and partial minutes are dropped.
    long millisBetween = Math.abs(dateBegin.getTime() - dateEnd.getTime());
    return millisToMinutes(millisBetween);
  }
}
