package cz.sollania.portaro.commons.util;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.Year;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public class DateUtils {

    public static boolean isSameDay(Date date1, Date date2){
        return org.apache.commons.lang3.time.DateUtils.isSameDay(date1, date2);
    }

    public static Date truncate(final Date date, final int field) {
        return org.apache.commons.lang3.time.DateUtils.truncate(date, field);
    }

    public static Date addMonths(final Date date, final int amount) {
        return org.apache.commons.lang3.time.DateUtils.addMonths(date, amount);
    }

    public static Date addWeeks(final Date date, final int amount) {
        return org.apache.commons.lang3.time.DateUtils.addWeeks(date, amount);
    }

    public static Date addDays(final Date date, final int amount) {
        return org.apache.commons.lang3.time.DateUtils.addDays(date, amount);
    }

    public static Instant addDays(final Instant date, final int amount) {
        return date.plus(amount, ChronoUnit.DAYS);
    }

    public static Duration sum(Duration... durations) {
        Duration acc = Duration.ZERO;
        for (Duration duration : durations) {
            acc = acc.plus(duration);
        }
        return acc;
    }

    public static String toHumanReadableDuration(final Duration duration) {
        return toHumanReadableDuration(duration, TimeUnit.NANOSECONDS);
    }

    public static String toHumanReadableDuration(final Duration duration, final TimeUnit maxGranularity) {
        // Without this a zero duration would give an empty string, since every part is skipped.
        if (duration.isZero()) {
            return "0ms";
        }
        // A unit is shown only if it adds more than 4% to the duration truncated to the next
        // larger unit, e.g. 2h 3m gives 3/120 = 2.5%, so minutes are dropped and the result is
        // "2h".
        final double omitCoefficient = 0.04;
        final List<String> parts = new ArrayList<>();
        appendPart(duration.toDaysPart(), TimeUnit.DAYS, null, duration, maxGranularity, omitCoefficient, parts, "d");
        appendPart(duration.toHoursPart(), TimeUnit.HOURS, ChronoUnit.DAYS, duration, maxGranularity, omitCoefficient, parts, "h");
        appendPart(duration.toMinutesPart(), TimeUnit.MINUTES, ChronoUnit.HOURS, duration, maxGranularity, omitCoefficient, parts, "m");
        appendPart(duration.toSecondsPart(), TimeUnit.SECONDS, ChronoUnit.MINUTES, duration, maxGranularity, omitCoefficient, parts, "s");
        long residualNanos = duration.toNanosPart();
        // Duration has no millis or micros part that leaves the rest, so the nanos part is split
        // by hand, e.g. 1,234,567 ns gives 1ms, 234us, 567ns.
        long millisWritten = residualNanos / TimeUnit.MILLISECONDS.toNanos(1);
        residualNanos -= millisWritten * TimeUnit.MILLISECONDS.toNanos(1);
        appendPart(millisWritten, TimeUnit.MILLISECONDS, ChronoUnit.SECONDS, duration, maxGranularity, omitCoefficient, parts, "ms");
        long microsWritten = residualNanos / TimeUnit.MICROSECONDS.toNanos(1);
        residualNanos -= microsWritten * TimeUnit.MICROSECONDS.toNanos(1);
        appendPart(microsWritten, TimeUnit.MICROSECONDS, ChronoUnit.MILLIS, duration, maxGranularity, omitCoefficient, parts, "us");
        appendPart(residualNanos, TimeUnit.NANOSECONDS, ChronoUnit.MICROS, duration, maxGranularity, omitCoefficient, parts, "ns");
        return String.join(" ", parts);
    }

    private static void appendPart(long valuePart, TimeUnit timeUnit, @Nullable TemporalUnit upLevelTimeUnit, Duration duration, TimeUnit maxGranularity, double omitCoefficient, List<String> parts, String suffix) {
        // Units finer than maxGranularity are never written.
        if (maxGranularity.toNanos(1) <= timeUnit.toNanos(1)) {
            // Days have no larger unit, so they are compared against zero and always shown when
            // not zero.
            Duration upLevelDuration = upLevelTimeUnit == null ? Duration.ZERO : duration.truncatedTo(upLevelTimeUnit);
            // if the timeunit is 0 -> skip
            // if upLevelDuration is 0 OR current unit is greatly different from upLevelUnit
            //   -> append current unit
            if (valuePart != 0 && (
                    upLevelDuration.isZero()
                            ||
                            (double) timeUnit.toNanos(valuePart) / upLevelDuration.toNanos() > omitCoefficient))
            {
                parts.add(valuePart + suffix);
            }
        }
    }

    /**
     * Return true if given date falls to one of weekday in given time instant and zone.
     * @param date - given instant
     * @param timeZone - zone to resolve
     * @param weekdays - weekdays to compare
     * @return true if given date falls to one of weekday in given time instant and zone.
     */
    public static boolean isAnyOfWeekdays(@NonNull Instant date, @NonNull ZoneId timeZone, @NonNull Collection<DayOfWeek> weekdays) {
        final DayOfWeek dayOfWeekForDate = getDayOfWeek(date, timeZone);
        return weekdays.contains(dayOfWeekForDate);
    }

    /**
     * Return weekday for given time instant and timezone.
     * @param date - given instant
     * @param timeZone - zone to resolve
     * @return weekday for given time instant and timezone.
     */
    public static DayOfWeek getDayOfWeek(@NonNull Instant date, @NonNull ZoneId timeZone) {
        ZonedDateTime zonedDate = date.atZone(timeZone);
        DayOfWeek dayOfWeekForDate = zonedDate.getDayOfWeek();
        return dayOfWeekForDate;
    }

    public static int getYear(@NonNull ZoneId timeZone) {
        return Year.now(timeZone).getValue();
    }

    public static boolean isToday(@NonNull Instant date, @NonNull ZoneId zoneId) {
        return DateUtils.isSameDay(date, Instant.now(), zoneId);
    }

    /**
     * Compare if given date1 and date2 falls on the same day in given time zone.
     * @param date1 - first date to compare
     * @param date2 - second date to compare
     * @param zoneId - zone where to resolve day in which we compare it.
     * @return true if date1 and date2 falls on the same day in given time zone.
     */
    public static boolean isSameDay(@NonNull Instant date1, @NonNull Instant date2, @NonNull ZoneId zoneId) {
        LocalDate localDate1 = LocalDate.ofInstant(date1, zoneId);
        LocalDate localDate2 = LocalDate.ofInstant(date2, zoneId);
        boolean isSameDay = localDate1.equals(localDate2);
        return isSameDay;
    }

    public static LocalDate instantToLocalDate(@NonNull Instant instant, @NonNull ZoneId zoneId) {
        return instant.atZone(zoneId).toLocalDate();
    }

    public static Instant localDateToStartOfDayInstant(@NonNull LocalDate localDate, @NonNull ZoneId zoneId) {
        return localDate
            .atStartOfDay(zoneId)
            .toInstant();
    }

    /**
     * Compare if given date1 and date2 falls on the same UTC day.
     * @param instant1 - first date to compare
     * @param instant2 - second date to compare
     * @return true if date1 and date2 falls on the same UTC day.
     */
    public static boolean isSameDay(@NonNull Instant instant1, @NonNull Instant instant2) {
        // Truncating an Instant to days cuts at UTC midnight, whatever the system zone is.
        return instant1
            .truncatedTo(ChronoUnit.DAYS)// start of day in UTC zone
            .equals(instant2.truncatedTo(ChronoUnit.DAYS));
    }

    public static Instant atEndOfDay(@NonNull ZonedDateTime date) {
        return date
            .truncatedTo(ChronoUnit.DAYS)// Truncates this date-time to midnight
            .plusDays(1)                 // sets tomorrow date
            .minusSeconds(1)             // -1 sec
            .toInstant();
    }

    public static boolean isWeekend(LocalDate dt) {
        // goal: black-box that simply determines whether or not the specified
        // date falls on a weekend
        return switch(dt.getDayOfWeek()) {
            case SATURDAY, SUNDAY ->    true;
            default ->                  false;
        };
    }

    /**
     * Return {@link Optional} of {@link YearMonth} if given instant at given time zone is exactly first day of month otherwise return {@link Optional#empty()}.
     * @param instant - instant to check
     * @param zoneId - time zone to resolve first day of month
     * @return {@link Optional} of {@link YearMonth} if given instant at given time zone is exactly first day of month otherwise return {@link Optional#empty()}.
     */
    public static Optional<YearMonth> getIfExactlyStartOfMonth(@NonNull Instant instant, @NonNull ZoneId zoneId) {
        final ZonedDateTime localDate = instant.atZone(zoneId);
        if (localDate.getDayOfMonth() != 1) {
            return Optional.empty();
        }

        YearMonth yearMonth = YearMonth.from(localDate);

        // Also checks the time, so only midnight of the first day, in the given zone, counts.
        Instant startOfMonth = yearMonth.atDay(1).atStartOfDay(zoneId).toInstant();
        if (startOfMonth.equals(instant)) {
            return Optional.of(yearMonth);
        }

        return Optional.empty();
    }

    @Nullable
    public static Integer ageFromOrNull(@Nullable LocalDate date) {
        if (date == null) {
            return null;
        }
        return ageFrom(date);
    }

    @NonNull
    public static Integer ageFrom(@NonNull LocalDate date) {
        // Counts whole years up to today in the system default zone.
        return Period.between(date, LocalDate.now()).getYears();
    }

    public static boolean isFirstDayOfMonth() {
        return LocalDate.now().getDayOfMonth() == 1;
    }

    /**
     * Return {@link Stream} over range of {@link LocalDate}s for given {@link Instant}s at given {@link ZoneId}.
     * <code>from</code> reference instant will be included, <code>exclusiveTo</code> reference instant will be excluded.
     * @param from - inclusive starting instant
     * @param exclusiveTo - exclusive end instant
     * @param zoneId - time zone to resolve range
     * @return {@link Stream} over range of {@link LocalDate}s for given {@link Instant}s at given {@link ZoneId}.
     */
    @NonNull
    public static Stream<LocalDate> streamLocalDates(@NonNull Instant from, @NonNull Instant exclusiveTo, @NonNull ZoneId zoneId) {
        LocalDate fromDate = instantToLocalDate(from, zoneId);
        LocalDate exclusiveToDate = instantToLocalDate(exclusiveTo, zoneId);
        // Empty when exclusiveTo falls on the same local date as from; datesUntil throws if that
        // date is before fromDate.
        return fromDate.datesUntil(exclusiveToDate);
    }

}
