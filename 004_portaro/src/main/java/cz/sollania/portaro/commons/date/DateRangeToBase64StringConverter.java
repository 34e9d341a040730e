/*
 * Turns a DateRange into a string by storing it through an IdBase64ingSingleValueRepository
 * wrapped around a DateRangeJsonRepository. A new pair is built on each call from the injected
 * ObjectMapper.
 */
package cz.sollania.portaro.commons.date;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.object.repo.IdBase64ingSingleValueRepository;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class DateRangeToBase64StringConverter implements Converter<DateRange, String> {

    @NonNull
    ObjectMapper objectMapper;

    @Override
    public String convert(@NonNull DateRange dateRange) {

        IdBase64ingSingleValueRepository<DateRange> repo = new IdBase64ingSingleValueRepository<>(new DateRangeJsonRepository(objectMapper));
        return repo.store(dateRange);
    }
}
