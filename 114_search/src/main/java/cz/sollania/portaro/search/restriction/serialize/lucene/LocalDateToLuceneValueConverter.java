/*
 * Writes a date as the index stores it: year, month and day as eight digits with no separators.
 */
package cz.sollania.portaro.search.restriction.serialize.lucene;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Date as indexed (yyyyMMdd).
 */
public class LocalDateToLuceneValueConverter implements Converter<LocalDate, String> {

    /**
     * Must stay in step with the facet key format, since both describe the same indexed date form.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.BASIC_ISO_DATE;

    @Override
    public String convert(@NonNull LocalDate source) {
        return FORMAT.format(source);
    }
}
