package cn.mirevo.customer.center.dal.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Day and month arithmetic in the JVM's default time zone.
 */
public final class DateUtil {

    /**
     * The day format of betweenDays; order-by-day queries must format their day column the same
     * way (DATE_FORMAT(x, '%Y-%m-%d')).
     */
    public static final String DAY_PATTERN = "yyyy-MM-dd";

    private static final DateTimeFormatter DAY_FORMATTER = DateTimeFormatter.ofPattern(DAY_PATTERN);

    private DateUtil() {
    }

    /**
     * Epoch millis of 00:00:00.000 of the day of date.
     */
    public static Long getStartTime(Date date) {
        ZoneId zone = ZoneId.systemDefault();
        return toLocalDate(date, zone).atStartOfDay(zone).toInstant().toEpochMilli();
    }

    /**
     * Epoch millis of 23:59:59.999 of the day of date.
     */
    public static Long getEndTime(Date date) {
        ZoneId zone = ZoneId.systemDefault();
        return toLocalDate(date, zone).atTime(LocalTime.MAX).atZone(zone).toInstant().toEpochMilli();
    }

    /**
     * Every day from start to end, both included, as yyyy-MM-dd in ascending order; empty when
     * either is null or start is after end.
     */
    public static List<String> betweenDays(Date start, Date end) {
        List<String> days = new ArrayList<>();
        if (start == null || end == null) {
            return days;
        }
        ZoneId zone = ZoneId.systemDefault();
        LocalDate last = toLocalDate(end, zone);
        for (LocalDate day = toLocalDate(start, zone); !day.isAfter(last); day = day.plusDays(1)) {
            days.add(day.format(DAY_FORMATTER));
        }
        return days;
    }

    /**
     * Calendar months from the month of start to the month of end, days ignored: 2024-01-31 to
     * 2024-02-01 gives 1, and the same month gives 0. Negative when end's month is earlier.
     */
    public static Long getMonthsBetween(Date start, Date end) {
        ZoneId zone = ZoneId.systemDefault();
        return ChronoUnit.MONTHS.between(YearMonth.from(toLocalDate(start, zone)), YearMonth.from(toLocalDate(end, zone)));
    }

    private static LocalDate toLocalDate(Date date, ZoneId zone) {
        return Instant.ofEpochMilli(date.getTime()).atZone(zone).toLocalDate();
    }
}
