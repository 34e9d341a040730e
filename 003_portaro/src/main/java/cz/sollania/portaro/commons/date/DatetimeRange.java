/*
 * Models a span of instants whose from end is inclusive and whose to end is exclusive, where a
 * null end means unbounded. The Instant-based of, which is also the Jackson creator, chooses the
 * type: both ends null give ALL, from not before to gives the ofEmpty range, two valid ends give
 * NotEmptyBoundedDatetimeRange, and one end gives UnboundedDatetimeRange. The other factories turn
 * calendar values into instants and feed that method. toBounded and toNotEmptyBounded narrow to
 * the stricter types and throw when the range does not fit.
 */
package cz.sollania.portaro.commons.date;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Objects;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public interface DatetimeRange {
    @JsonCreator
    public static DatetimeRange of(@JsonProperty("fromDate") Instant inclusiveFromDate, @JsonProperty("toDate") Instant exclusiveToDate){
        if(inclusiveFromDate == null && exclusiveToDate == null){
            return ofAll();
        }
        if(inclusiveFromDate != null && exclusiveToDate != null){
            // Because the to end is exclusive, equal ends contain no instant and count as empty.
            if(!inclusiveFromDate.isBefore(exclusiveToDate)){
                return ofEmpty();
            }else {
                return new NotEmptyBoundedDatetimeRange(inclusiveFromDate, exclusiveToDate);
            }
        }
        return new UnboundedDatetimeRange(inclusiveFromDate, exclusiveToDate);
    }

    /**
     * Each local value is placed in zoneId with atZone, so times in a daylight-saving gap or
     * overlap follow ZonedDateTime's resolution rules.
     */
    public static DatetimeRange of(@NonNull LocalDateTime inclusiveFromDate, @NonNull LocalDateTime exclusiveToDate, @NonNull ZoneId zoneId){
        return of(inclusiveFromDate.atZone(zoneId).toInstant(), exclusiveToDate.atZone(zoneId).toInstant());
    }

    public static DatetimeRange of(@NonNull ZonedDateTime inclusiveFromDate, @NonNull ZonedDateTime exclusiveToDate){
        return of(inclusiveFromDate.toInstant(), exclusiveToDate.toInstant());
    }

    /**
     * Shared fully unbounded range, with both ends null, that ofAll returns.
     */
    UnboundedDatetimeRange ALL = new UnboundedDatetimeRange(null, null);

    public static UnboundedDatetimeRange ofAll(){
        return ALL;
    }

    EmptyDatetimeRange EMPTY = new EmptyDatetimeRange();

    public static EmptyDatetimeRange ofEmpty(){
        return EmptyDatetimeRange.EMPTY;
    }

    @JsonProperty("fromDate")
    public @Nullable Instant inclusiveFromDate();

    @JsonProperty("toDate")
    public @Nullable Instant exclusiveToDate();

    @JsonIgnore
    public boolean empty();

    /**
     * Returns the same object when it is already bounded. An empty range becomes the empty bounded
     * range, and any other range must have both ends, or requireNonNull throws
     * NullPointerException naming the missing end.
     */
    public default BoundedDatetimeRange toBounded(){
        if(this instanceof BoundedDatetimeRange boundedThis){
            return boundedThis;
        }else {
            if(empty()) {
                return ofEmpty();
            }else {
                return new NotEmptyBoundedDatetimeRange(
                        Objects.requireNonNull(inclusiveFromDate(), "Cannot get bounded inclusive from date, because is not bounded"),
                        Objects.requireNonNull(exclusiveToDate(), "Cannot get bounded exclusive to date, because is not bounded")
                );
            }
        }
    }

    /**
     * Throws NullPointerException for a range with an open end and IllegalStateException for an
     * empty one.
     */
    public default NotEmptyBoundedDatetimeRange toNotEmptyBounded(){
        return toBounded().toNotEmpty();
    }

    /**
     * Overlap test for half-open spans: each start must come before the other end, and a null end
     * always passes. Ranges [a,b) and [b,c) share only b, and since b is not before b they do not
     * touch.
     */
    public default boolean touches(DatetimeRange other){
        if(empty() || other.empty()){
            return false;
        }else {
            return (inclusiveFromDate() == null || other.exclusiveToDate()  == null
                    || inclusiveFromDate().isBefore(other.exclusiveToDate()))
                    &&
                    (exclusiveToDate()  == null || other.inclusiveFromDate() == null
                            || exclusiveToDate().isAfter(other.inclusiveFromDate()));
        }
    }

    /**
     * The from end is included (compareTo <= 0) and the to end is not, so an instant equal to
     * exclusiveToDate lies outside.
     */
    public default boolean contains(@NonNull Instant instant){
        return (inclusiveFromDate() == null || inclusiveFromDate().compareTo(instant) <= 0)
                &&
                (exclusiveToDate() == null || exclusiveToDate().isAfter(instant));
    }

    /**
     * A day runs from the start of the date to the start of the next date in the zone, so on a
     * transition day its length is not 24 hours.
     */
    public static NotEmptyBoundedDatetimeRange ofDay(@NonNull LocalDate date, @NonNull ZoneId timeZoneId){
        return ofStartOfDays(date, date.plusDays(1), timeZoneId).toNotEmptyBounded();
    }

    public static BoundedDatetimeRange ofStartOfDays(LocalDate inclusiveFromDate, LocalDate exclusiveToDate, ZoneId zoneId){
        // Equal dates return the empty range before any conversion.
        if(inclusiveFromDate.isEqual(exclusiveToDate)){
            return ofEmpty();
        }
        var inclusiveFromDateAtStartOfDay = inclusiveFromDate.atStartOfDay(zoneId).toInstant();
        var exclusiveToDateAtStartOfDay = exclusiveToDate.atStartOfDay(zoneId).toInstant();
        return new NotEmptyBoundedDatetimeRange(inclusiveFromDateAtStartOfDay, exclusiveToDateAtStartOfDay);
    }

    /**
     * The inclusive end date is moved one day ahead, so a range from d to d covers the whole of
     * day d.
     */
    public static BoundedDatetimeRange ofDaysInclusive(LocalDate inclusiveFromDate, LocalDate inclusiveToDate, ZoneId zoneId){
        return ofStartOfDays(inclusiveFromDate, inclusiveToDate.plusDays(1), zoneId);
    }

    /**
     * Starts at the beginning of the month's first day in the zone and ends one calendar month
     * later.
     */
    public static NotEmptyBoundedDatetimeRange ofMonth(YearMonth yearMonth, ZoneId timeZone){
        ZonedDateTime zonedFromDate = yearMonth.atDay(1).atStartOfDay(timeZone);
        ZonedDateTime zonedToDate = zonedFromDate.plusMonths(1);
        return of(zonedFromDate, zonedToDate).toNotEmptyBounded();
    }

    /**
     * Without truncation the range runs from the instant to the same wall time one month later,
     * for example from the 15th at 10:00 to the 15th of the next month at 10:00. With truncation
     * it runs from local midnight on the first day of that month.
     */
    public static NotEmptyBoundedDatetimeRange ofMonth(Instant fromDate, boolean truncateDate, ZoneId timeZone){
        ZonedDateTime zonedFromDate = fromDate.atZone(timeZone);
        if(truncateDate){
            zonedFromDate = zonedFromDate.with(TemporalAdjusters.firstDayOfMonth()).truncatedTo(ChronoUnit.DAYS);
        }
        ZonedDateTime zonedToDate = zonedFromDate.plusMonths(1);
        return of(zonedFromDate, zonedToDate).toNotEmptyBounded();
    }

    /**
     * Works like the month variant but spans one year, and truncation moves the start to local
     * midnight on the first day of the year.
     */
    public static NotEmptyBoundedDatetimeRange ofYear(Instant fromDate, boolean truncateDate, ZoneId timeZone){
        ZonedDateTime zonedFromDate = fromDate.atZone(timeZone);
        if(truncateDate){
            zonedFromDate = zonedFromDate.with(TemporalAdjusters.firstDayOfYear()).truncatedTo(ChronoUnit.DAYS);
        }
        ZonedDateTime zonedToDate = zonedFromDate.plusYears(1);
        return of(zonedFromDate, zonedToDate).toNotEmptyBounded();
    }


}
