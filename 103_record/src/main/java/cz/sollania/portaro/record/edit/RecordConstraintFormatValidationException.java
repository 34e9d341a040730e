/*
 * Unchecked exception raised when a referenced record fails the constraints of the field being
 * edited. Its message names the record id and fond pair, the field id and the restrictions, while
 * getText gives users a general message without those details.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Restriction;

import java.util.List;

import lombok.NonNull;

public class RecordConstraintFormatValidationException extends RuntimeException implements UserFriendlyException {

    public RecordConstraintFormatValidationException(@NonNull RecordFieldId editingFieldId, List<Restriction<? extends SearchField>> restrictions) {
        // The restrictions appear through their string form; a null list prints as "null".
        super("The record %s cannot be saved because referenced record does not satisfy the necessary constraints specified for field %s (restrictions %s)".formatted(editingFieldId.recordIdFondPair(), editingFieldId, restrictions));
    }

    @Override
    public Text getText() {
        return Texts.ofNative("The record cannot be saved in this context because it does not satisfy the necessary constraints.");
    }

}
