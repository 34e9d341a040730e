/*
 * Builds a complex subfield holder for a value that has no backing record, using a missing-id
 * reference. Each supplied subfield label is copied, in order, into the holder's subfield list.
 * The label and the text both join the label values with spaces, but they treat empty values
 * differently.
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

public class MultilabeledPredefinedMissingRecordValueCommandConverter implements TypedFieldValueConverter<MultilabeledPredefinedMissingRecordValueCommand,
        ComplexRecordSubfieldValueHolder> {

    @Override
    public @NonNull ComplexRecordSubfieldValueHolder convert(@NonNull final MultilabeledPredefinedMissingRecordValueCommand command) {
        return new ComplexRecordSubfieldValueHolder(RecordFieldValue.ofMissingId(),
                getLabel(command),
                getText(command),
                ListUtil.convert(command.subfieldLabels(), subfieldLabel -> getSubfieldValue(subfieldLabel, command))
        );
    }

    /**
     * Creates a new label from the source's field type id and value; the command argument is not
     * read.
     */
    private FieldLabel getSubfieldValue(@NonNull final FieldLabel source,
                                        @NonNull MultilabeledPredefinedMissingRecordValueCommand command) {
        return new FieldLabel(
                source.fieldTypeId(),
                source.value()
        );
    }

    private String getLabel(@NonNull MultilabeledPredefinedMissingRecordValueCommand command) {
        // An empty list gives a null label, not an empty string.
        if (command.subfieldLabels().isEmpty()) {
            return null;
        }

        // Every value is kept, empty ones too. For example, "A", "" and "B" join to "A  B", with a
        // doubled space.
        return command.subfieldLabels()
                .stream()
                .map(FieldLabel::value)
                .collect(Collectors.joining(" "));
    }

    private Text getText(@NonNull MultilabeledPredefinedMissingRecordValueCommand command) {
        if (command.subfieldLabels().isEmpty()) {
            return Texts.ofEmpty();
        }

        // Empty values are dropped before wrapping, so the same "A", "" and "B" produce texts for
        // "A" and "B" only, with no doubled space.
        final List<Text> texts = command.subfieldLabels()
                .stream()
                .map(FieldLabel::value)
                .filter(StringUtil::hasLength)
                .map(Texts::ofNative)
                .toList();
        final var multiText = MultiText.ofTexts(texts);
        return multiText.withSpaceDelimiter();
    }

}
