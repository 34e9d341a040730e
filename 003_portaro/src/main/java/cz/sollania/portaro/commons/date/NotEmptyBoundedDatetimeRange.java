package cz.sollania.portaro.commons.date;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.util.DateUtils;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.With;

/**
 * Holds a range with two concrete instants, the lower one inclusive and the upper one exclusive,
 * and is the non-empty counterpart of EmptyDatetimeRange. The duration, the local dates streamed
 * through DateUtils and the local-time view are all derived from these two instants.
 */
public record NotEmptyBoundedDatetimeRange(
    @JsonProperty("fromDate") @With @NonNull Instant inclusiveFromDate,
    @JsonProperty("toDate") @With @NonNull Instant exclusiveToDate
)
    implements BoundedDatetimeRange
{
    /**
     * Equal or reversed bounds throw, so a zero-length range cannot be built here; the withers run
     * this check too.
     */
    public NotEmptyBoundedDatetimeRange
    {
        if (!inclusiveFromDate.isBefore(exclusiveToDate)) {
            throw new IllegalStateException("From date must be before to date");
        }
    }

    @Override
    public boolean empty()
    {
        return false;
    }

    @Override
    public Duration duration()
    {
        return Duration.between(inclusiveFromDate, exclusiveToDate);
    }

    @Override
    public Stream<LocalDate> streamLocalDates(final @NonNull ZoneId zoneId)
    {
        return DateUtils.streamLocalDates(inclusiveFromDate, exclusiveToDate, zoneId);
    }

    public LocalTimeRange toLocalTimeRange(final ZoneId timeZone)
    {
        // Only clock times survive, so a range from 22:00 to 02:00 the next day gives a
        // LocalTimeRange whose from is after its to.
        final LocalTime fromLocalTime = inclusiveFromDate.atZone(timeZone).toLocalTime();
        final LocalTime toLocalTime = exclusiveToDate.atZone(timeZone).toLocalTime();
        return new LocalTimeRange(fromLocalTime, toLocalTime);
    }

    @Override
    public boolean equals(final Object o)
    {
        return o instanceof NotEmptyBoundedDatetimeRange that
            && exclusiveToDate.equals(that.exclusiveToDate)
            && inclusiveFromDate.equals(that.inclusiveFromDate);
    }

    @Override
    public int hashCode()
    {
        // Combines both instants as 31 * hash(from) + hash(to), which stays consistent with
        // equals.
        int result = inclusiveFromDate.hashCode();
        result = 31 * result + exclusiveToDate.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return "[" + inclusiveFromDate + ", " + exclusiveToDate + ")";
    }
}
