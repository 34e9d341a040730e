/*
 * Represents a non-empty half-open range of instants, where a null bound means that side is
 * unbounded. The constructor rejects any range whose start is not strictly before its end.
 * Equality and hash code depend only on the two instants, toString prints PostgreSQL-style range
 * text, and JSON uses the names fromDate and toDate.
 */
package cz.sollania.portaro.commons.date;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.util.ObjectUtil;

import java.time.Instant;
import java.util.Objects;

import lombok.With;

import org.jspecify.annotations.Nullable;

@With
@JsonIgnoreProperties
public record UnboundedDatetimeRange(
        @JsonProperty("fromDate") @Nullable Instant inclusiveFromDate,
        @JsonProperty("toDate") @Nullable Instant exclusiveToDate
) implements DatetimeRange {

    @Override
    public boolean empty() {
        // This can never be true, because the constructor rejects equal bounds.
        return false;
    }

    public UnboundedDatetimeRange {
        if (inclusiveFromDate != null && exclusiveToDate != null) {
            // Equal instants are rejected as well as reversed ones, so a zero-length range cannot
            // be built.
            if (!inclusiveFromDate.isBefore(exclusiveToDate))
                throw new IllegalArgumentException("From date must be before to date - empty range is not allowed here");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        return (o instanceof UnboundedDatetimeRange datetimeRange)
                && (Objects.equals(inclusiveFromDate, datetimeRange.inclusiveFromDate))
                && (Objects.equals(exclusiveToDate, datetimeRange.exclusiveToDate));
    }

    @Override
    public int hashCode() {
        int result = Objects.hashCode(inclusiveFromDate);
        result = 31 * result + Objects.hashCode(exclusiveToDate);
        return result;
    }

    @Override
    public String toString() {
        // A null start prints "(-infinity", otherwise "[" followed by the Instant; the closing ")"
        // is always exclusive, so two nulls give "(-infinity,infinity)".
        return (inclusiveFromDate == null ? "(" : "[")
                + ObjectUtil.firstNotNull(inclusiveFromDate, "-infinity")
                + "," + ObjectUtil.firstNotNull(exclusiveToDate, "infinity") + ")";
    }
}
