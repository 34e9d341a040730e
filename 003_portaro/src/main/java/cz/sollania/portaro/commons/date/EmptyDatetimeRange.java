package cz.sollania.portaro.commons.date;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.stream.Stream;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Stands for a range that holds no instants: both bounds are null, empty() is true, the duration
 * is zero and no local dates are streamed. Every instance equals every other and they share one
 * fixed hash code. toString yields empty, the same text the range converters write for it.
 */
public record EmptyDatetimeRange()
    implements BoundedDatetimeRange
{
    @Override
    @JsonProperty("fromDate")
    public @Nullable Instant inclusiveFromDate()
    {
        return null;
    }

    @Override
    @JsonProperty("toDate")
    public @Nullable Instant exclusiveToDate()
    {
        return null;
    }

    @Override
    public boolean empty()
    {
        return true;
    }

    @Override
    public Duration duration()
    {
        return Duration.ZERO;
    }

    @Override
    public Stream<LocalDate> streamLocalDates(final @NonNull ZoneId zoneId)
    {
        return Stream.empty();
    }

    @Override
    public boolean equals(final Object o)
    {
        // The record has no components, so any two instances are interchangeable.
        return o instanceof EmptyDatetimeRange;
    }

    @Override
    public int hashCode()
    {
        return 2413;
    }

    @Override
    public String toString()
    {
        return "empty";
    }
}
