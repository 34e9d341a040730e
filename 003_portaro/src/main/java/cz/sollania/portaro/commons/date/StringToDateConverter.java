/*
 * Parses a date string by trying each configured DateFormat in list order and returning the first
 * success, then falling back to ISO instant parsing. A single lock on the format list serializes
 * parsing across threads for this instance. A parse failure only moves on to the next format, but
 * a NumberFormatException stops the search at once. When every attempt fails, the thrown
 * ConversionException lists all accepted patterns.
 */
package cz.sollania.portaro.commons.date;

import cz.sollania.portaro.commons.convert.ConversionException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

import static java.lang.String.format;

/**
 * If parsing fails for one date format, then next is tried.
 */
@RequiredArgsConstructor
public class StringToDateConverter implements Converter<String, Date>
{
    private final @NonNull List<DateFormat> dateFormatsToTry;

    private final @NonNull IsoStringToDateConverter isoFallback = new IsoStringToDateConverter();

    public StringToDateConverter(final DateFormat... dateFormatsToTry)
    {
        // List.of makes a fixed copy and rejects null elements.
        this.dateFormatsToTry = List.of(dateFormatsToTry);
    }

    @Override
    public @NonNull Date convert(final @NonNull String source)
    {
        // Keeps the first ParseException, which later becomes the cause of the final error.
        Exception e = null;

        for (var dateFormat : this.dateFormatsToTry) {
            // DateFormat is NOT thread-safe
            synchronized (this.dateFormatsToTry) {
                try {
                    // DateFormat.parse(String) may stop before the end of the text, so trailing
                    // characters after a match are accepted.
                    return dateFormat.parse(source);
                } catch (final ParseException ex) {
                    if (e == null) {
                        e = ex;
                    }
                } catch (final NumberFormatException ex) {
                    // Ends the search without trying later formats or the ISO fallback.
                    throw new RuntimeException(
                        format(
                            "Probably problem with decimal dots while date conversion of '%s' with dateFormat %s " +
                                "which has default locale %s",
                            source,
                            dateFormat instanceof SimpleDateFormat sdf ? sdf.toPattern() : dateFormat,
                            Locale.getDefault(Locale.Category.FORMAT)
                        ),
                        ex
                    );
                }
            }
        }

        try {
            return this.isoFallback.convert(source);
        } catch (Exception ex) {
            var allowedFormats = Stream.concat(
                this.dateFormatsToTry.stream()
                    .map(dateFormat -> dateFormat instanceof SimpleDateFormat sdf ? sdf.toPattern() : dateFormat),
                Stream.of(DateTimeFormatter.ISO_INSTANT)
            )
                .map(Object::toString)
                .collect(Collectors.joining(","));

            // The cause is the first format failure, not the error from the ISO fallback; with no
            // formats configured it is null.
            throw new ConversionException(
                format(
                    "Cannot convert \"%s\" to date, probably wrong or unsupported format (allowed formats: %s)",
                    source,
                    allowedFormats
                ),
                e
            );
        }
    }
}
