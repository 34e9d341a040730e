package cz.sollania.portaro.record.detail.value;

import lombok.NonNull;

/**
 * Command used to create a field value with simple predefined value without an existing record.
 *
 */
public record SinglelabeledPredefinedMissingRecordValueCommand(@NonNull String fieldLabel) implements FieldValueCommand {


}
