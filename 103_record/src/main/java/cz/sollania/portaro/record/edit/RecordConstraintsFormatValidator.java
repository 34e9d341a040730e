/*
 * Checks that a record chosen as a field value meets the constraints defined for that field. It
 * does this by turning the constraints into search restrictions and counting matching records.
 * Only a detailed record value triggers that search; the predefined record values and scalar
 * values are accepted without it. The restrictions come from
 * RecordConstraintsSearchRestrictionConstructor and the count from
 * SearchingContextualRecordsCountLoader, both using the command's own context.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.record.detail.value.DetailedRecordValueCommand;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.detail.value.MultilabeledPredefinedMissingRecordValueCommand;
import cz.sollania.portaro.record.detail.value.MultilabeledPredefinedRecordValueCommand;
import cz.sollania.portaro.record.detail.value.RecordFieldValueCommand;
import cz.sollania.portaro.record.detail.value.ScalarFieldValueCommand;
import cz.sollania.portaro.record.detail.value.SinglelabeledPredefinedMissingRecordValueCommand;
import cz.sollania.portaro.record.detail.value.SinglelabeledPredefinedRecordValueCommand;
import cz.sollania.portaro.record.search.SearchingContextualRecordsCountLoader;
import cz.sollania.portaro.record.search.restriction.RecordConstraintsSearchRestrictionConstructor;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Restriction;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RecordConstraintsFormatValidator {

    private final @NonNull SearchingContextualRecordsCountLoader searchingContextualRecordsCountLoader;
    private final @NonNull RecordConstraintsSearchRestrictionConstructor recordConstraintsSearchRestrictionConstructor;

    /**
     * Returns nothing: it completes normally when the value is acceptable and throws
     * RecordConstraintFormatValidationException when it is not.
     */
    public void validate(@NonNull Record editedRecord, @NonNull RecordFieldId editingFieldId, @NonNull FieldValueCommand valueCommand) {
        // A pattern switch statement must be exhaustive, so a new FieldValueCommand subtype will
        // not compile until a case is added here.
        switch (valueCommand) {
            case RecordFieldValueCommand recordFieldValueCommand -> {
                switch (recordFieldValueCommand) {
                    case DetailedRecordValueCommand rfs -> {
                        // The restrictions are built for the edited record together with the
                        // field's record id and field type id, not for the value being set.
                        List<Restriction<? extends SearchField>> restrictions = recordConstraintsSearchRestrictionConstructor.create(editedRecord, editingFieldId.toRecordIdFieldTypeId(), valueCommand.ctx());
                        // The search is limited to the one referenced record id and to the
                        // conjunction of all restrictions. A nonzero count therefore means that
                        // record meets every restriction.
                        StaticParamsModifier p =  StaticParamsModifier.of(
                                RecordConstants.SearchParams.RECORD, List.of(rfs.record().getId()),
                                CoreSearchParams.QT, new Conjunction(restrictions)
                        );
                        Integer totalElements = searchingContextualRecordsCountLoader.getOn(p, valueCommand.ctx());
                        // For example, if the referenced record exists but one restriction
                        // excludes it, the count is 0 and saving is refused.
                        if (totalElements == 0) {
                            throw new RecordConstraintFormatValidationException(editingFieldId, restrictions);
                        }
                    }
                    case MultilabeledPredefinedMissingRecordValueCommand rfs -> {
                        // predefined values are not validated against constraints
                    }
                    case MultilabeledPredefinedRecordValueCommand rfs -> {
                        // predefined values are not validated against constraints
                    }
                    case SinglelabeledPredefinedMissingRecordValueCommand rfs -> {
                        // predefined values are not validated against constraints
                    }
                    case SinglelabeledPredefinedRecordValueCommand rfs -> {
                        // predefined values are not validated against constraints
                    }
                }
            }
            // Scalar values name no other record, so there is nothing to search for.
            case ScalarFieldValueCommand ignored -> {
                // it is valid
            }
        }
    }
}
