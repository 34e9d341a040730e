/*
 * Converts a DateRange to a JSON string of epoch milliseconds and back, using the injected Jackson
 * ObjectMapper. The private DateRangeJson record sets the wire shape, so the keys are "from" and
 * "to". A null bound stays null in both directions, and checked Jackson exceptions escape
 * unchecked through @SneakyThrows.
 */
package cz.sollania.portaro.commons.date;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.object.repo.SingleValueRepository;

import java.time.Instant;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class DateRangeJsonRepository implements SingleValueRepository<DateRange, String> {

    @NonNull
    private final ObjectMapper objectMapper;

    @Override
    @SneakyThrows
    public String store(DateRange dateRange) {

        // toEpochMilli drops sub-millisecond precision, so a round trip can return a slightly
        // earlier instant.
        DateRangeJson dateRangeJson = new DateRangeJson(
                dateRange.fromDate() == null ? null : dateRange.fromDate().toEpochMilli(),
                dateRange.toDate() == null ? null : dateRange.toDate().toEpochMilli());
        return objectMapper.writeValueAsString(dateRangeJson);
    }

    @Override
    @SneakyThrows
    public Optional<DateRange> restore(String json) {

        DateRangeJson record = objectMapper.readValue(json, DateRangeJson.class);
        // The result is always present. Because it passes through the DateRange constructor, JSON
        // whose from is after its to is rejected with IllegalStateException.
        return Optional.of(new DateRange(
                record.from == null ? null : Instant.ofEpochMilli(record.from),
                record.to == null ? null : Instant.ofEpochMilli(record.to)));
    }

    private record DateRangeJson(Long from, Long to) {
    }
}
