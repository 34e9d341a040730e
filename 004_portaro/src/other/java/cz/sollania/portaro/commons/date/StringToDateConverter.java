/*
 * Parses a string into a Date by trying a configured list of DateFormats in order and returning
 * the first that succeeds, then falling back to an ISO converter. Instances can be shared between
 * threads because convert is synchronized around the DateFormat objects, which keep parsing state.
 */
package cz.sollania.portaro.commons.date;

import cz.sollania.portaro.commons.convert.ConversionException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class StringToDateConverter implements Converter<String, Date> {

    @NonNull
    private final List<DateFormat> dateFormatsToTry;

    /**
     * Lombok's generated constructor leaves this field out because it is already initialised, so
     * it takes only the format list.
     */
    @NonNull
    private final IsoStringToDateConverter isoFallback = new IsoStringToDateConverter();

    /**
     * List.of keeps the given order, which is the order convert tries them, and rejects null
     * elements.
     */
    public StringToDateConverter(DateFormat... dateFormatsToTry) {
        this.dateFormatsToTry = List.of(dateFormatsToTry);
    }

    @Override
    public synchronized Date convert(@NonNull String source) {
        Exception e = null;
        for (DateFormat dateFormat : dateFormatsToTry) {
            try {
                return dateFormat.parse(source);
            } catch (ParseException ex) {
                // Only the first ParseException is kept, and it becomes the cause of the final
                // ConversionException; with an empty format list that cause is null.
                if (e == null) e = ex;
            } catch (NumberFormatException ex) {
                // Aborts at once instead of trying the next format, reporting the pattern and the
                // default FORMAT locale.
                throw new RuntimeException(
                        String.format("Probably problem with decimal dots while date conversion of '%s' with dateFormat %s which has default locale %s",
                                source,
                                dateFormat instanceof SimpleDateFormat ? ((SimpleDateFormat) dateFormat).toPattern() : dateFormat,
                                Locale.getDefault(Locale.Category.FORMAT))
                        , ex);
            }
        }
        try {
            return this.isoFallback.convert(source);
        } catch (Exception e1) {
            // The cause passed here is the first format's ParseException, not the ISO converter's
            // exception e1.
            throw new ConversionException(
                String.format("Cannot convert \"%s\" to date, probably wrong or unsupported format", source),
                e
            );
        }
    }

}
