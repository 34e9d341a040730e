/*
 * Builds a simple subfield holder for a single predefined label on an existing record, using the
 * id, kinded id and fond id from the command.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;

import lombok.NonNull;

public class SinglelabeledPredefinedRecordValueCommandConverter implements TypedFieldValueConverter<SinglelabeledPredefinedRecordValueCommand,
        SimpleRecordSubfieldValueHolder> {

    @Override
    public @NonNull SimpleRecordSubfieldValueHolder convert(@NonNull final SinglelabeledPredefinedRecordValueCommand command) {
        return new SimpleRecordSubfieldValueHolder(new RecordFieldValue(command.recordId(), command.recordKindedId(), command.fondId()), command.label(), getText(command));
    }

    private Text getText(final SinglelabeledPredefinedRecordValueCommand input) {
        // A blank label still becomes the holder's label, but the display text is empty unless the
        // label has non-whitespace content.
        return StringUtil.hasTrimmedLength(input.label())
            ? Texts.ofNative(input.label())
            : Texts.ofEmpty();
    }

}
