/*
 * Parses text such as "08:00-12:30" into a LocalTimeRange by splitting it at the dash.
 */
package cz.sollania.portaro.opening;

import cz.sollania.portaro.commons.date.LocalTimeRange;

import org.springframework.core.convert.converter.Converter;

/**
 * Opening hours interval "HH:mm-HH:mm" (e.g. "08:00-12:30") to a time range.
 */
public class StringToTimeRangeConverter implements Converter<String, LocalTimeRange> {

    @Override
    public LocalTimeRange convert(String source) {
        // Spaces at the ends and around the dash are allowed, so " 08:00 - 12:30 " gives two
        // parts; LocalTimeRange.of parses each part.
        String[] parts = source.trim().split("\\s*-\\s*");
        // Text with no dash or with several dashes gives a part count other than two and is
        // refused.
        if (parts.length != 2) {
            throw new IllegalArgumentException("Invalid time range \"%s\", expected HH:mm-HH:mm".formatted(source));
        }
        return LocalTimeRange.of(parts[0], parts[1]);
    }
}
