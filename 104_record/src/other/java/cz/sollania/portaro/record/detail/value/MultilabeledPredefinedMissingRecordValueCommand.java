package cz.sollania.portaro.record.detail.value;

import java.util.List;

import lombok.NonNull;

/**
 * Command used to create a field value with predefined complex value without an existing record.
 *
 */
public record MultilabeledPredefinedMissingRecordValueCommand(@NonNull List<FieldLabel> subfieldLabels) implements
        FieldValueCommand {

}
