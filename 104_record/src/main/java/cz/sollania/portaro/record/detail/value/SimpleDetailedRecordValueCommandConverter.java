/*
 * Turns a command carrying a linked record into a simple subfield holder. The record's id, kinded
 * id and fond id form the value, and its name becomes the label. The text comes from the linked
 * record's detail, in the subfield that the configured field type points to.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Converter for simple subfields in linked authority records.
 *
 */
@RequiredArgsConstructor
public class SimpleDetailedRecordValueCommandConverter implements TypedFieldValueConverter<DetailedRecordValueCommand, SimpleRecordSubfieldValueHolder> {

    @NonNull
    private final FieldType fieldType;

    @Override
    public @NonNull SimpleRecordSubfieldValueHolder convert(@NonNull final DetailedRecordValueCommand command) {
        return new SimpleRecordSubfieldValueHolder(
                new RecordFieldValue(
                        command.record().getId(),
                        command.record().getKindedId(),
                        command.record().getFond().getId()
                ),
                command.record().getName(),
                getText(fieldType, command.record())
        );
    }

    @NonNull
    private Text getText(@NonNull final FieldType fieldType,
                         final Record input) {
        // A null or whitespace-only subfield value gives empty text rather than a blank native
        // text.
        final String linkedValue = getTargetAuthorityLinkedSubfieldValue(fieldType, input);
        return StringUtil.hasTrimmedLength(linkedValue)
                ? Texts.ofNative(linkedValue)
                : Texts.ofEmpty();
    }

    /**
     * Returns the trimmed raw value of the first matching subfield. It returns null when the
     * record has no detail, when the source field type names no linked subfield, or when no
     * matching subfield has a non-blank value.
     */
    public static String getTargetAuthorityLinkedSubfieldValue(@NonNull final FieldType sourceFieldType,
                                                               final Record record) {
        final FieldContainer<Field<?, ?>> detail = record.getDetail();
        if (detail == null) {
            return null;
        }

        final FieldTypeId targetRecordLinkedSubfieldType = sourceFieldType.getTargetAuthorityLinkedSubfieldType();
        if (targetRecordLinkedSubfieldType == null) {
            return null;
        }

        // The parent code of the target type selects the field and the target's own code selects
        // the subfield inside it. Only the first match counts, so later repeats of that field are
        // ignored.
        return detail
                .getFirstField(By.code(targetRecordLinkedSubfieldType.getParent().getCode()), By.code(targetRecordLinkedSubfieldType.getCode()))
                .map(field -> StringUtil.notBlankTrimmedString(field.getRaw()))
                .orElse(null);
    }

}
