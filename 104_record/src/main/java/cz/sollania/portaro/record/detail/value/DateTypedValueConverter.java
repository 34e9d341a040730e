package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Texts;

import java.text.SimpleDateFormat;

import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Converter that creates two representations of date: {@link FieldValueHolder#label()} string in format {@code "yyyyMMdd"}
 * and text date in format {@code "d.M.yyyy"}.
 */
@NoArgsConstructor
public class DateTypedValueConverter implements TypedFieldValueConverter<DateValueCommand, DateFieldValueHolder> {

    /**
     * SimpleDateFormat is not thread-safe, and these instances are shared by every call on this
     * converter, so concurrent use needs separate converters or external locking.
     */
    @NonNull
    private final SimpleDateFormat rawDateFormat = new SimpleDateFormat("yyyyMMdd");

    @NonNull
    private final SimpleDateFormat textDateFormat = new SimpleDateFormat("d.M.yyyy");

    @NonNull
    @Override
    public DateFieldValueHolder convert(@NonNull DateValueCommand command){
        // The same date gives label "20240105" and text "5.1.2024", both formatted in the JVM
        // default time zone.
        return new DateFieldValueHolder(
                command.date(),
                rawDateFormat.format(command.date()),
                Texts.ofNative(textDateFormat.format(command.date()))
        );
    }

}
