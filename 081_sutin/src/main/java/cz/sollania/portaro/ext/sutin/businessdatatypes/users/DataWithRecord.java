/*
 * Pairs time-bound data with a record that can be attached later through the setter. It exposes
 * the data's own validity range, so the wrapper can be indexed like the data it holds.
 */
package cz.sollania.portaro.ext.sutin.businessdatatypes.users;

import cz.sollania.portaro.commons.date.DatetimeRange;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Obohacená data (např. {@link MonthAttendance}, {@link JobData} atp.) o záznam uživatele.
 *
 * @param <T> typ obohacených dat
 */
@Getter
@RequiredArgsConstructor
public class DataWithRecord <T extends TimeValidited> implements TimeValidited {
    @NonNull
    private final T data;

    @Setter
    private cz.sollania.portaro.record.@Nullable Record record;

    @NonNull
    @Override
    public DatetimeRange validityRange() {
        // Delegates to the wrapped data, so the wrapper's range never differs from it.
        return data.validityRange();
    }

    @Override
    public String toString() {
        return "DataWithRecord{" +
                "data=" + data +
                ", record=" + record +
                '}';
    }
}
