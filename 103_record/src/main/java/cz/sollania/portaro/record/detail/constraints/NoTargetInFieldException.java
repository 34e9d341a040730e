package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.record.view.localization.RecordDatableIdText;

import lombok.NonNull;

/**
 * Unchecked exception for a record that has no target reference in a field of the given type. It
 * keeps the record and the field type so that it can produce both a log message and a user-facing
 * Text.
 */
public class NoTargetInFieldException extends RuntimeException implements UserFriendlyException {
    @NonNull
    private final cz.sollania.portaro.record.Record record;
    @NonNull
    private final FieldTypeId fieldTypeId;

    public NoTargetInFieldException(@NonNull cz.sollania.portaro.record.Record record, @NonNull FieldTypeId fieldTypeId) {
        // The log message is built from the toString of both the field type and the record.
        super("Target reference is not present in " + fieldTypeId + " of record " + record);
        this.record = record;
        this.fieldTypeId = fieldTypeId;
    }

    @Override
    public Text getText() {
        // Points the user to the field of this type at all-first indices within the record, and
        // the rendered id fills the {} placeholder.
        return MultiText.ofTexts("Target reference is not present in {}",
                RecordDatableIdText.of(
                        RecordFieldId.of(
                                record.idFondPair(), fieldTypeId.toFieldIdWithAllFirstIndices()
                        )
                )
        );
    }
}
