/*
 * Turns a command for a label whose linked entity does not exist into a string field value and
 * wraps it as a missing-link payload. The label becomes both value and label, and the origin is
 * the target field's record. Its text is native text when StringUtil.hasTrimmedLength accepts the
 * label and empty text otherwise.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import java.util.Set;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class SinglelabeledPredefinedMissingRecordValueCommandConverter implements
    TypedFieldValueConverter<
        SinglelabeledPredefinedMissingRecordValueCommand,
        FieldPayload<StringFieldValue>,
        StringFieldValue
    >
{
    @Override
    @NonNull
    public FieldPayload<StringFieldValue> convert(
        @NonNull SinglelabeledPredefinedMissingRecordValueCommand command,
        @NonNull FieldType<?> fieldType,
        @NonNull RecordFieldId fieldId
    ) {
        StringFieldValue valueHolder = StringFieldValue.of(command.fieldLabel(), getText(command), Set.of(fieldId.recordIdFondPair()));
        // ofMissingLink is used instead of of, and no record link is passed to the payload.
        return FieldPayload.ofMissingLink(valueHolder);
    }

    private Text getText(SinglelabeledPredefinedMissingRecordValueCommand input) {
        // This check differs from StringFieldValue's own isNullOrBlank rule, so the choice of text
        // is made here and handed to the three-argument factory.
        return StringUtil.hasTrimmedLength(input.fieldLabel()) ? Texts.ofNative(input.fieldLabel()) : Texts.ofEmpty();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
