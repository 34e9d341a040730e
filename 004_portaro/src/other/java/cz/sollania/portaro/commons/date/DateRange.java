/*
 * An immutable half-open time interval [from, to) between two Instants, where a null bound leaves
 * that side unbounded. The LocalDateTime and ZonedDateTime constructors and the day, month and
 * year factories all resolve to Instants and pass into the Instant constructor. That constructor
 * requires from to be no later than to, and @With copies go through it as well. Jackson reads and
 * writes the bounds as fromDate and toDate.
 */
package cz.sollania.portaro.commons.date;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Objects;

import lombok.NonNull;
import lombok.With;

@With
@JsonIgnoreProperties
public class DateRange {

    @JsonProperty("fromDate")
    private final Instant inclusiveFromDate;
    @JsonProperty("toDate")
    private final Instant exclusiveToDate;

    @JsonCreator
    public DateRange(
            @JsonProperty("fromDate") final Instant inclusiveFromDate,
            @JsonProperty("toDate") final Instant exclusiveToDate) {
        super();
        this.inclusiveFromDate = inclusiveFromDate;
        this.exclusiveToDate = exclusiveToDate;
        // Equal bounds pass and give an empty range. A missing bound skips the check.
        if (this.inclusiveFromDate != null && this.exclusiveToDate != null && this.inclusiveFromDate.isAfter(this.exclusiveToDate)) {
            throw new IllegalStateException("From date cannot be greather than to date");
        }
    }


    public DateRange(
            @NonNull final LocalDateTime inclusiveFromDate,
            @NonNull final LocalDateTime exclusiveToDate,
            @NonNull final ZoneId zoneId) {

        // The zone resolves DST gaps and overlaps the way LocalDateTime.atZone does, so a local
        // time inside a spring-forward gap is moved later.
        this(inclusiveFromDate.atZone(zoneId).toInstant(), exclusiveToDate.atZone(zoneId).toInstant());
    }

    public DateRange(
        @NonNull final ZonedDateTime inclusiveFromDate,
        @NonNull final ZonedDateTime exclusiveToDate) {

        this(inclusiveFromDate.toInstant(), exclusiveToDate.toInstant());
    }

    /**
     * A range that is unbounded on both sides.
     */
    public DateRange() {
        this((Instant) null, null);
    }

    public static DateRange ofDay(@NonNull LocalDate date, @NonNull ZoneId timeZoneId) {
        // Runs from midnight to the next midnight in the zone, so a day with a DST change lasts 23
        // or 25 hours.
        return DateRange.ofStartOfDays(date, date.plusDays(1), timeZoneId);
    }

    public static DateRange ofStartOfDays(LocalDate inclusiveFromDate, LocalDate exclusiveToDate, ZoneId zoneId) {
        final Instant inclusiveFromDateAtStartOfDay = inclusiveFromDate.atStartOfDay(zoneId).toInstant();
        final Instant exclusiveToDateAtStartOfDay = exclusiveToDate.atStartOfDay(zoneId).toInstant();
        return new DateRange(inclusiveFromDateAtStartOfDay, exclusiveToDateAtStartOfDay);
    }

    public Instant fromDate() {
        return this.inclusiveFromDate;
    }

    public Instant toDate() {
        return this.exclusiveToDate;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Combines the two bounds with multiplier 43 from seed 3. A null bound contributes 0,
        // which matches equals, since equals compares the bounds null-safely.
        hash = 43 * hash + (this.inclusiveFromDate != null ? this.inclusiveFromDate.hashCode() : 0);
        hash = 43 * hash + (this.exclusiveToDate != null ? this.exclusiveToDate.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o instanceof DateRange) {
            DateRange other = (DateRange) o;
            return Objects.equals(this.inclusiveFromDate, other.inclusiveFromDate)
                    && Objects.equals(this.exclusiveToDate, other.exclusiveToDate);
        } else {
            return false;
        }
    }

    public static DateRange ofMonth(Instant fromDate, boolean truncateDate, ZoneId timeZone) {
        ZonedDateTime zonedFromDate = fromDate.atZone(timeZone);
        if (truncateDate) {
            // With truncation, the range starts at midnight of the first day of the month in the
            // zone. Without it, the range starts at fromDate itself.
            zonedFromDate = zonedFromDate.with(TemporalAdjusters.firstDayOfMonth()).truncatedTo(ChronoUnit.DAYS);
        }
        // Adding a month clamps to the end of a shorter month, so a start on day 31 ends on the
        // last day of a shorter following month.
        ZonedDateTime zonedToDate = zonedFromDate.plus(1, ChronoUnit.MONTHS);
        return new DateRange(zonedFromDate, zonedToDate);
    }

    public static DateRange ofYear(Instant fromDate, boolean truncateDate, ZoneId timeZone) {
        ZonedDateTime zonedFromDate = fromDate.atZone(timeZone);
        if (truncateDate) {
            // The same pattern by calendar year: the range starts at midnight of the first day of
            // the year, or at fromDate, and ends at the same point one year later.
            zonedFromDate = zonedFromDate.with(TemporalAdjusters.firstDayOfYear()).truncatedTo(ChronoUnit.DAYS);
        }
        ZonedDateTime zonedToDate = zonedFromDate.plus(1, ChronoUnit.YEARS);
        return new DateRange(zonedFromDate, zonedToDate);
    }

    public LocalTimeRange toLocalTimeRange(ZoneId timeZone) {
        Objects.requireNonNull(this.inclusiveFromDate, "Cannot convert date range to local time range, because inclusiveFromDate is null");
        Objects.requireNonNull(this.exclusiveToDate, "Cannot convert date range to local time range, because exclusiveToDate is null");
        // The calendar date is dropped, so a range from 22:00 to 02:00 the next day gives from
        // 22:00 and to 02:00.
        LocalTime fromLocalTime = this.inclusiveFromDate.atZone(timeZone).toLocalTime();
        LocalTime toLocalTime = this.exclusiveToDate.atZone(timeZone).toLocalTime();
        return new LocalTimeRange(fromLocalTime, toLocalTime);
    }

    @Override
    public String toString() {
        return "[%s - %s)".formatted(inclusiveFromDate, exclusiveToDate);
    }

    /**
     * Vrací `true` v případě, že se dva intervaly alespoň dotýkají.
     */
    public boolean touches(DateRange other) {

        // An overlap test with strict comparisons, where a null bound counts as unbounded. [0,10)
        // and [5,20) touch, but ranges that share only an endpoint, such as [0,10) and [10,20),
        // give false.
        return (this.inclusiveFromDate == null || other.exclusiveToDate == null || this.inclusiveFromDate.isBefore(other.exclusiveToDate))
            && (this.exclusiveToDate == null || other.inclusiveFromDate == null || this.exclusiveToDate.isAfter(other.inclusiveFromDate));
    }
}
