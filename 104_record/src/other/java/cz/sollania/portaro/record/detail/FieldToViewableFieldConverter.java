/*
 * Turns a field container's fields into a list of ViewableField views, recursing into each field's
 * own subfields to fill the view's children. When flatCompositeFields is set, a composite field
 * does not get its own view; each label in its value holder becomes a synthetic subfield view
 * instead. Record ids for the views are taken from field values that are RecordFieldValue
 * instances.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.detail.value.ComplexRecordSubfieldValueHolder;
import cz.sollania.portaro.record.detail.value.FieldLabel;
import cz.sollania.portaro.record.detail.value.RecordFieldValue;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class FieldToViewableFieldConverter implements Converter<FieldContainer<Field<?, ?>>, List<ViewableField>> {

	/**
	 * When true, each composite field is replaced by one view per computed label.
	 */
	private final boolean flatCompositeFields;

	public static FieldContainer<ViewableField> detailToFlattenViewableDetail(FieldContainer<Field<?, ?>> detail) {
		return new SimpleFieldContainer<>(new FieldToViewableFieldConverter(true).convert(detail));
	}

	@Override
	public List<ViewableField> convert(@NonNull FieldContainer<Field<?, ?>> parent) {
		return parent
			.getFields()
			.stream()
			.flatMap(this::convertField)
			.toList();
	}

	private ViewableField convertComputedField(CompositeField<?> parentCompositeField, FieldLabel fieldLabel, int repetition) {

		// The label's field type id selects the subfield type on the composite's type, which
		// supplies the MARC id and text.
		var subfieldType = parentCompositeField.getType().getSubfieldTypeFor(fieldLabel.fieldTypeId());

		return new ViewableField(
			UUID.randomUUID(),
			fieldLabel.fieldTypeId().getCode(),
			List.of(fieldLabel.fieldTypeId().getCode()),
			repetition,
			parentCompositeField.getRepetition(),
			parentCompositeField.getNumber(),
			subfieldType.getMarcId().toString(),
			"SUBFIELD",
			subfieldType.getText(),
			null,
			null,
			List.of(),
			parentCompositeField,
			Texts.ofNativeOrEmpty(fieldLabel.value()),
			getRecordIdOrNull(parentCompositeField),
			fieldLabel.value(),
			new FieldId(parentCompositeField.getMarcId(), fieldLabel.fieldTypeId().getCode(), 0),
			true,
			false,
			false
		);
	}

	private Stream<ViewableField> convertField(Field<?, ?> field) {

		if (flatCompositeFields && field instanceof CompositeField<?> compositeField) {

			ComplexRecordSubfieldValueHolder complexRecordSubfieldValue = compositeField.getValueHolder();
			// A composite field with no value holder yields no views at all in flat mode.
			List<FieldLabel> fieldLabels = complexRecordSubfieldValue == null ? List.of() : complexRecordSubfieldValue.fieldLabels();

			return fieldLabels
				.stream()
				.map(subfieldLabel -> convertComputedField(compositeField, subfieldLabel, fieldLabels.indexOf(subfieldLabel)));
		} else {

			// This branch applies to non-composite fields, or to every field when flattening is
			// off. Children come from recursive convert, which treats the field as a
			// FieldContainer.
			return Stream.of(new ViewableField(
				(UUID) field.getId(),
				field.getCode(),
				field instanceof CompositeField compositeField ? compositeField.getCodes() : List.of(field.getCode()),
				field.getRepetition(),
				field.getFieldRepetition(),
				field.getNumber(),
				field.getTypeId(),
				field.getKind(),
				field.getFieldTypeText(),
				field.getKind().equals("DATAFIELD") ? field.getInd1() : null,
				field.getKind().equals("DATAFIELD") ? field.getInd2() : null,
				convert((FieldContainer<Field<?, ?>>) field),
				field.getParent(),
				field.getText(),
				getRecordIdOrNull(field),
				field.getRaw(),
				field.getMarcId(),
				field.isOfRecord(),
				field.isUrl(),
				field instanceof CompositeField
			));
		}
	}

	@Nullable
	private UUID getRecordIdOrNull(Field<?, ?> field) {
		// Returns null when the value is absent or is not a record reference.
		return Optional.ofNullable(field.getValue())
			.filter(RecordFieldValue.class::isInstance)
			.map(RecordFieldValue.class::cast)
			.map(RecordFieldValue::id)
			.orElse(null);
	}

}
