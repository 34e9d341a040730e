/*
 * Builds a simple subfield holder for a single predefined label that has no backing record. The
 * reference is a missing-id value and the label is used as given.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;

import lombok.NonNull;

public class SinglelabeledPredefinedMissingRecordValueCommandConverter implements TypedFieldValueConverter<SinglelabeledPredefinedMissingRecordValueCommand,
        SimpleRecordSubfieldValueHolder> {

    @Override
    public @NonNull SimpleRecordSubfieldValueHolder convert(@NonNull final SinglelabeledPredefinedMissingRecordValueCommand command) {
        return new SimpleRecordSubfieldValueHolder(RecordFieldValue.ofMissingId(), command.fieldLabel(), getText(command));
    }

    private Text getText(final SinglelabeledPredefinedMissingRecordValueCommand input) {
        // The label is kept as it is, but its display text is empty when the label is blank. For
        // example, "  " keeps a two-space label with empty text.
        return StringUtil.hasTrimmedLength(input.fieldLabel())
                ? Texts.ofNative(input.fieldLabel())
                : Texts.ofEmpty();
    }

}
