/*
 * Builds a complex subfield holder that points to an existing record, using the record id, kinded
 * id and fond id taken from the command. Each field label is copied, in order, into the holder's
 * subfield list. The label and the text both join the label values with spaces, but they treat
 * empty values differently.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

public class MultilabeledPredefinedRecordValueCommandConverter implements TypedFieldValueConverter<MultilabeledPredefinedRecordValueCommand, ComplexRecordSubfieldValueHolder> {

    @Override
    public @NonNull ComplexRecordSubfieldValueHolder convert(@NonNull final MultilabeledPredefinedRecordValueCommand command) {
        return new ComplexRecordSubfieldValueHolder(new RecordFieldValue(command.recordId(), command.recordKindedId(), command.fondId()),
                getLabel(command),
                getText(command),
                ListUtil.convert(command.fieldLabels(), subfieldLabel -> getSubfieldValue(subfieldLabel, command))
        );
    }

    /**
     * Returns a fresh label with the same field type id and value; the command parameter is not
     * used.
     */
    private FieldLabel getSubfieldValue(@NonNull final FieldLabel source,
                                        @NonNull MultilabeledPredefinedRecordValueCommand command) {
        return new FieldLabel(
                source.fieldTypeId(),
                source.value()
        );
    }

    private String getLabel(@NonNull MultilabeledPredefinedRecordValueCommand command) {
        // With no field labels, the label is null rather than an empty string.
        if (command.fieldLabels().isEmpty()) {
            return null;
        }

        // Empty values stay in the join. For example, "X" and "" give "X " with a trailing space.
        return command.fieldLabels()
                .stream()
                .map(FieldLabel::value)
                .collect(Collectors.joining(" "));
    }

    private Text getText(@NonNull MultilabeledPredefinedRecordValueCommand command) {
        if (command.fieldLabels().isEmpty()) {
            return Texts.ofEmpty();
        }

        // Only values with length become texts, so "X" and "" give a text of "X" alone.
        final List<Text> texts = command.fieldLabels()
                .stream()
                .map(FieldLabel::value)
                .filter(StringUtil::hasLength)
                .map(Texts::ofNative)
                .toList();
        final var multiText = MultiText.ofTexts(texts);
        return multiText.withSpaceDelimiter();
    }

}
