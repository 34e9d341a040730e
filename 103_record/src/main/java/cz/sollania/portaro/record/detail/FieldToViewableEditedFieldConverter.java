/*
 * Turns a field container into a tree of ViewableEditedField objects by recursing through each
 * field's own fields. On the way down it builds a slash-separated path of ids. The public convert
 * starts with no parent path, and every nested call passes the field itself as the next container.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.record.LabeledRecordRef;

import jakarta.annotation.Nullable;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class FieldToViewableEditedFieldConverter implements Converter<FieldContainer, List<ViewableEditedField>> {

    @Override
    @NonNull
    public List<ViewableEditedField> convert(@NonNull FieldContainer parent) {
        return convert(parent, null);
    }

    @NonNull
    private List<ViewableEditedField> convert(@NonNull FieldContainer parent, @Nullable String parentIdPath) {
        return parent.streamFields()
                .map(field -> convertToSingleField(field, parentIdPath))
                .toList();
    }

    @NonNull
    private ViewableEditedField convertToSingleField(@NonNull Field<?> field, @Nullable String parentIdPath) {
        // A top-level field gets only its own id, and a nested field appends its id to the
        // parent's path, so field B inside field A gets "A/B".
        var idPath = parentIdPath == null ? field.getId().toString() : parentIdPath + "/" + field.getId();
        // The child list is built recursively with this path. A record link is included only when
        // the field has one, labeled with the field's text, and is null otherwise.
        return new ViewableEditedField(
                field.getId(),
                field.getCode(),
                idPath,
                field.getTypeId(),
                field.getFieldTypeText(),
                convert(field, idPath),
                field.getText(),
                field.hasRecordLink() ? LabeledRecordRef.ofRecordLink(field.getExistingRecordLink(), field.getText()) : null,
                field.getValue());
    }
}
