package cz.sollania.portaro.record.detail.value;

import lombok.NonNull;

/**
 * Converts a field value command to a typed field value holder.
 *
 * @param <COMMAND> type of the input command
 * @param <OUTPUT_VALUE> type of the resulting value holder
 */
public interface TypedFieldValueConverter<COMMAND extends FieldValueCommand, OUTPUT_VALUE extends FieldValueHolder> {
    /**
     * Implementations must return a non-null holder for every non-null command.
     */
    @NonNull
    OUTPUT_VALUE convert(@NonNull COMMAND command);
}
