/*
 * Turns a command that links a field to an existing record into a payload carrying that link and,
 * when the command has a label, a string value for it. The label's text is native text when
 * StringUtil.hasTrimmedLength accepts it and empty text otherwise.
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
public class SinglelabeledPredefinedRecordValueCommandConverter implements
    TypedFieldValueConverter<
        SinglelabeledPredefinedRecordValueCommand,
        FieldPayload<StringFieldValue>,
        StringFieldValue
    > {
    @Override
    @NonNull
    public FieldPayload<StringFieldValue> convert(
        @NonNull SinglelabeledPredefinedRecordValueCommand command,
        @NonNull FieldType<?> fieldType,
        @NonNull RecordFieldId fieldId
    ) {
        // A null label yields a null value holder, so the payload carries only the link; the
        // origin is the command's originId rather than the field's own record.
        StringFieldValue valueHolder = command.label() == null
                ? null
                : StringFieldValue.of(command.label(), getText(command), Set.of(command.originId()));
        return FieldPayload.of(valueHolder, command.recordLink());
    }

    private Text getText(SinglelabeledPredefinedRecordValueCommand input) {
        // Called only with a non-null label, because the null case is settled above before any
        // text is built.
        return StringUtil.hasTrimmedLength(input.label()) ? Texts.ofNative(input.label()) : Texts.ofEmpty();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
