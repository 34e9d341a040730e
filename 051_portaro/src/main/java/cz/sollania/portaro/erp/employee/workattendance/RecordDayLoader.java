package cz.sollania.portaro.erp.employee.workattendance;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.load.RecordDayIdLoader;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Loads the day records of the days from the given day (inclusive) to the given day (exclusive),
 * days taken in the given time zone.
 */
@RequiredArgsConstructor
public class RecordDayLoader {

    @NonNull private final RecordDayIdLoader recordDayIdLoader;
    @NonNull private final Converter<List<UUID>, List<? extends Record>> idsToRecordsConverter;
    @NonNull private final Provider<ZoneId> timeZoneProvider;

    public List<? extends Record> load(@NonNull LocalDate from, @NonNull LocalDate exclusiveTo, @NonNull Department ctx) {
        return idsToRecordsConverter.convert(recordDayIdLoader.load(from, exclusiveTo, timeZoneProvider, ctx));
    }
}
