/*
 * Parses a string into a LocalDate by trying the configured formatters in order and returning the
 * first successful parse. If every formatter fails, or the list is empty, it throws a
 * ConversionException that names each formatter and carries the first parse error as its cause.
 * The only way to create an instance is the static factory.
 */
package cz.sollania.portaro.commons.date;

import cz.sollania.portaro.commons.convert.ConversionException;

import java.beans.ConstructorProperties;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.core.convert.converter.Converter;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor(access = AccessLevel.PRIVATE, onConstructor = @__(@ConstructorProperties({"dateFormatsToTry"})))
public class StringToLocalDateConverter implements Converter<String, LocalDate> {

    @NonNull
    List<DateTimeFormatter> dateFormatsToTry;

    // The formats are held in an immutable list in the order given, which is also the order in
    // which convert tries them.
    public static StringToLocalDateConverter withoutIsoFallback(DateTimeFormatter... dateFormatsToTry) {
        return new StringToLocalDateConverter(List.of(dateFormatsToTry));
    }

    @Override
    public @NonNull LocalDate convert(@NonNull String source) {
        Exception e = null;

        for (DateTimeFormatter dateFormat : dateFormatsToTry) {
            try {
                // The first formatter that accepts the text wins, so when formats overlap, their
                // order decides which result is returned.
                return LocalDate.parse(source, dateFormat);
            } catch (DateTimeParseException ex) {
                if (e == null)
                    e = ex;
            }
        }

        // The message lists each formatter's toString joined by commas, in the order they were
        // tried.
        String allowedFormats = dateFormatsToTry.stream()
                .map(Object::toString)
                .collect(Collectors.joining(","));

        throw new ConversionException(String.format("Cannot convert \"%s\" to instant, probably wrong or unsupported format (allowed formats: %s)",
                source, allowedFormats), e);
    }
}
