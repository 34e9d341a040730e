package cz.sollania.portaro.record.detail.value;

import java.util.UUID;

import lombok.NonNull;

/**
 * Command used to create a field value with simple predefined value.
 *
 */
public record SinglelabeledPredefinedRecordValueCommand(@NonNull UUID recordId,
                                                        @Deprecated @NonNull Integer recordKindedId,
                                                        @Deprecated @NonNull Integer fondId,
                                                        @NonNull String label) implements FieldValueCommand {

}
