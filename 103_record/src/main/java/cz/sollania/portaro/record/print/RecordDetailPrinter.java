/*
 * Turns a record's fields, or a ValFieldGroup, into one string. The nullable prefix, suffix and
 * delimiters fall back to defaults in the implementing printer.
 */
package cz.sollania.portaro.record.print;

import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.query.ValFieldGroup;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public interface RecordDetailPrinter {

    //Main methods

    public String field(@NonNull final ViewableRecord record, @NonNull String fieldCode, @Nullable String subfieldString, @Nullable String prefix, @Nullable String suffix, @Nullable String fieldDelimiter, @Nullable String subfieldDelimiter);

    /**
     * A shortcut that leaves the prefix, suffix and both delimiters at their defaults.
     */
    public String group(@NonNull final ValFieldGroup valueFieldGroup);

    public String group(@NonNull final ValFieldGroup valueFieldGroup, String prefix, String suffix, String fieldDelimiter, String subfieldDelimiter);

}
