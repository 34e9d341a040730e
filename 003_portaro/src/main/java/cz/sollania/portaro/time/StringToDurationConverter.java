/*
 * Turns a whole-number string into a Duration in the configured unit, so "90" with seconds gives
 * 90 seconds. Fractional or non-numeric text makes Long.parseLong throw NumberFormatException.
 */
package cz.sollania.portaro.time;

import java.time.Duration;
import java.time.temporal.TemporalUnit;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class StringToDurationConverter implements Converter<String, Duration> {

    private final @NonNull TemporalUnit unit;

    @Override
    public Duration convert(@NonNull String source) {
        return Duration.of(Long.parseLong(source), unit);
    }
}
