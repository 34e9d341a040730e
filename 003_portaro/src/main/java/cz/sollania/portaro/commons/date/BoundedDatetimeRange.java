/*
 * Narrows DatetimeRange to ranges whose ends are known. Only EmptyDatetimeRange and
 * NotEmptyBoundedDatetimeRange may implement it, so the switch in toNotEmpty covers every case
 * without a default branch.
 */
package cz.sollania.portaro.commons.date;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.stream.Stream;

import lombok.NonNull;

public sealed interface BoundedDatetimeRange extends DatetimeRange permits EmptyDatetimeRange, NotEmptyBoundedDatetimeRange {
    @JsonIgnore
    public Duration duration();
    public Stream<LocalDate> streamLocalDates(@NonNull ZoneId zoneId);

    /**
     * Returns the same object when it is non-empty and throws IllegalStateException when it is
     * empty, so callers must check empty() first to avoid the exception.
     */
    public default NotEmptyBoundedDatetimeRange toNotEmpty(){
        return switch(this) {
            case EmptyDatetimeRange emptyThis -> throw new IllegalStateException("Cannot get not empty bounded datetime range, because is empty");
            case NotEmptyBoundedDatetimeRange notEmptyBoundedThis -> notEmptyBoundedThis;
        };
    }
}
