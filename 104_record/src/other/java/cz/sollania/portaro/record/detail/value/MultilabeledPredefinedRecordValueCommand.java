package cz.sollania.portaro.record.detail.value;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

/**
 * Command used to create a field value with complex predefined value.
 *
 */
public record MultilabeledPredefinedRecordValueCommand(@NonNull UUID recordId,
                                                       @Deprecated @NonNull Integer recordKindedId,
                                                       @Deprecated @NonNull Integer fondId,
                                                       @NonNull List<FieldLabel> fieldLabels) implements FieldValueCommand {

}
