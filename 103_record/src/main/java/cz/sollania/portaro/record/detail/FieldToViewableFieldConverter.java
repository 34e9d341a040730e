/*
 * Converts a field container into a list of ViewableField objects, recursing into each field's own
 * fields for the nested list. Each field passes through convertField, which wraps exactly one
 * mapped result in a stream, so the output has one entry per input field, in order. Instances are
 * created only through the of factory.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.record.LabeledRecordRef;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.frontend.ErroredFieldResponse;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

import static lombok.AccessLevel.PRIVATE;

@NoArgsConstructor(access = PRIVATE)
public class FieldToViewableFieldConverter implements Converter<FieldContainer, List<ViewableField>> {

    public static FieldToViewableFieldConverter of() {
        return new FieldToViewableFieldConverter();
    }

    @Override
    @NonNull
    public List<ViewableField> convert(@NonNull FieldContainer parent) {
        return parent.streamFields()
                .flatMap(this::convertField)
                .toList();
    }

    /**
     * Always a one-element stream, so flatMap in convert neither adds nor drops fields.
     */
    private Stream<ViewableField> convertField(@NonNull Field<?> field) {
        return Stream.of(mapToSingleField(field));
    }

    @NonNull
    private ViewableField mapToSingleField(@NonNull Field<?> field) {
        RecordIdFondPair thisRecordId = field.getRecordFieldId().recordIdFondPair();
        // Takes the single origin if there is one, otherwise the record link, and drops it when it
        // points at the field's own record, so a self reference shows no link. The record link is
        // tried only when the origin is empty, so an origin equal to the own record yields null
        // even when a different record link exists.
        LabeledRecordRef recordLink = field.getMaxOneOrigin().or(field::getRecordLink)
                .filter(Predicate.not(Predicate.isEqual(thisRecordId)))
                .map(recordIdFondPair -> LabeledRecordRef.ofRecordLink(recordIdFondPair, field.getText()))
                .orElse(null)
                ;

        // A subfield reports its parent's repetition and a top-level field reports its own. The
        // field's own repetition is passed separately just before it.
        int fieldRepetition = field.getFieldId().hasParent()
                ? field.getFieldId().existingParent().getRepetition()
                : field.getFieldId().getRepetition();

        return new ViewableField(
                field.getId(),
                field.getCode(),
                field.getRepetition(),
                fieldRepetition,
                field.getTypeId(),
                field.getType().getFieldTypeId(),
                field.getFieldTypeText(),
                convert(field),
                field.getText(),
                ErroredFieldResponse.map(field.getValueEvaluation()),
                recordLink,
                field.getRaw(),
                field.getValue(),
                field.getFieldId(),
                field.isUrl());
    }
}
