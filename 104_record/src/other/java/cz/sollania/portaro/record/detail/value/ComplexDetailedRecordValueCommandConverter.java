/*
 * Converts a record command into a composite subfield holder for one fixed composite field type.
 * The value carries the record's id, kinded id and fond id, and the label is the record name. Both
 * the display text and the per-subfield labels come from
 * SimpleDetailedRecordValueCommandConverter.getTargetAuthorityLinkedSubfieldValue applied to the
 * record.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.CompositeSubfieldType;
import cz.sollania.portaro.record.detail.FieldType;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class ComplexDetailedRecordValueCommandConverter implements TypedFieldValueConverter<DetailedRecordValueCommand, ComplexRecordSubfieldValueHolder> {

    @NonNull
    private final CompositeSubfieldType fieldType;

    @NonNull
    @Override
    public ComplexRecordSubfieldValueHolder convert(@NonNull DetailedRecordValueCommand command) {
        // Subfield labels keep the order of getSubfieldTypes(), and subfield types with no linked
        // value are dropped by the nonNull filter rather than stored.
        return new ComplexRecordSubfieldValueHolder(
            new RecordFieldValue(
                command.record().getId(),
                command.record().getKindedId(),
                command.record().getFond().getId()
            ),
            command.record().getName(),
            getText(fieldType, command.record()),
            fieldType.getSubfieldTypes()
                    .stream()
                    .map(sourceFieldType -> getSubfieldValue(sourceFieldType, command))
                    .filter(Objects::nonNull)
                    .toList()
        );
    }

    @Nullable
    private FieldLabel getSubfieldValue(FieldType sourceFieldType, DetailedRecordValueCommand command) {
        String subfieldLabel = SimpleDetailedRecordValueCommandConverter.getTargetAuthorityLinkedSubfieldValue(
                sourceFieldType,
                command.record()
        );
        // This null return is what the filter in convert removes.
        if(subfieldLabel == null){
            return null;
        }
        // Each label is tagged with the subfield type's MARC id, so the list records which
        // subfield each value belongs to.
        return new FieldLabel(sourceFieldType.getMarcId(), subfieldLabel);
    }

    @NonNull
    public Text getText(@NonNull FieldType fieldType, Record input) {
        String linkedValue = SimpleDetailedRecordValueCommandConverter.getTargetAuthorityLinkedSubfieldValue(fieldType, input);
        // When StringUtil.hasTrimmedLength rejects the linked value, an empty text is used in
        // place of a native one.
        return StringUtil.hasTrimmedLength(linkedValue) ? Texts.ofNative(linkedValue) : Texts.ofEmpty();
    }
}
