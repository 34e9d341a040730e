/*
 * Stores a DatetimeRange as a small JSON object holding its two ends as epoch milliseconds and
 * restores it from that text. Null ends stay null both ways, and restoring goes through
 * DatetimeRange.of, so the concrete range type is chosen again from the ends.
 */
package cz.sollania.portaro.commons.date;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.object.repo.SingleValueRepository;
import cz.sollania.portaro.commons.util.ObjectUtil;

import java.time.Instant;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.jspecify.annotations.Nullable;

@RequiredArgsConstructor
public class DatetimeRangeJsonRepository implements SingleValueRepository<DatetimeRange, String> {

    @NonNull
    private final ObjectMapper objectMapper;

    @Override
    @SneakyThrows
    public String store(DatetimeRange datetimeRange) {
        // toEpochMilli drops any part of an Instant below a millisecond, so a restored range can
        // differ from the stored one.
        DatetimeRangeJson datetimeRangeJson = new DatetimeRangeJson(
                ObjectUtil.elvis(datetimeRange.inclusiveFromDate(), Instant::toEpochMilli),
                ObjectUtil.elvis(datetimeRange.exclusiveToDate(), Instant::toEpochMilli)
        );
        return objectMapper.writeValueAsString(datetimeRangeJson);
    }

    @SneakyThrows
    @Override
    public Optional<DatetimeRange> restore(String id) {
        // The id is the JSON text itself. A parse failure is rethrown through @SneakyThrows, so
        // restore returns either a present Optional or an exception.
        DatetimeRangeJson datetimeRangeJson = objectMapper.readValue(id, DatetimeRangeJson.class);
        DatetimeRange value = DatetimeRange.of(ObjectUtil.elvis(datetimeRangeJson.from, Instant::ofEpochMilli), ObjectUtil.elvis(datetimeRangeJson.to, Instant::ofEpochMilli));
        return Optional.of(value);
    }

    private record DatetimeRangeJson(@Nullable Long from, @Nullable Long to) {}
}
