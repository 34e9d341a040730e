/*
 * Turns a DatetimeRange into a string by storing it through a DatetimeRangeJsonRepository wrapped
 * in IdBase64ingSingleValueRepository. A new wrapper is built on each call.
 */
package cz.sollania.portaro.commons.date;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.object.repo.IdBase64ingSingleValueRepository;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class DatetimeRangeToBase64StringConverter implements Converter<DatetimeRange, String> {
    @NonNull ObjectMapper objectMapper;

    @Override
    public String convert(@NonNull DatetimeRange datetimeRange) {
        var repo = new IdBase64ingSingleValueRepository<>(new DatetimeRangeJsonRepository(objectMapper));
        return repo.store(datetimeRange);
    }
}
