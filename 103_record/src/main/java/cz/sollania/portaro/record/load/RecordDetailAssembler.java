/*
 * Turns one loaded record's tree of field groups into a FondedIdentifiedFieldContainer for that
 * record. The tree is walked depth-first: each slot's field is checked, cleared and added to its
 * parent container, then serves as the container for its own nested groups.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FondedIdentifiedFieldContainer;
import cz.sollania.portaro.record.edit.EditableFieldType;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class RecordDetailAssembler {
	@NonNull
	private final RecordIdFondPair recordIdFondPair;
	@NonNull
	private final Fieldgroups loadedRecord;

	@NonNull
	public FondedIdentifiedFieldContainer assemble() {
		FondedIdentifiedFieldContainer detail = new FondedIdentifiedFieldContainer(recordIdFondPair);
		assembleFields(loadedRecord, detail);
		return detail;
	}

	private void assembleFields(Fieldgroups fieldgroups, FieldContainer container) {
		// Groups are taken in sortedValues order, so the output field order follows that sort.
		for (Fieldgroup<?, ?> fieldgroup : fieldgroups.sortedValues()) {
			for (FieldSlot<?, ?> fieldSlot : fieldgroup) {
				Field<?> field = fieldSlot.field();
				assembleField(field, container);
				// Recursion uses the field just added as the container, so nesting in the output
				// mirrors the slot tree.
				assembleFields(fieldSlot.fieldgroups(), field);
			}
		}
	}

	private void assembleField(Field<?> field, FieldContainer container) {
		EditableFieldType<?> fieldType = field.getType();
		// Runs before clear so it still sees the subfields the field was loaded with.
		warnInvalidConfig(fieldType, field);

		// Happens before assembleFields recurses into this field's slots, so clearing cannot
		// remove the nested fields added there.
		field.clear();
		container.add(field);
	}

	/**
	 * Zaloguje varovani, pokud pole obsahuje podpole, ale jeho typ zadna podpole nedefinuje.
	 */
	private void warnInvalidConfig(EditableFieldType<?> fieldType, Field<?> existingField) {
		// Only warns; a group type or a field without subfields passes silently.
		if (!fieldType.isGroup() && !existingField.getFields().isEmpty()) {
			log.warn("Given field {} is has {} subfields but it has no subfields defined in FDEF/AUT (field {}, defined field type {})", existingField.fieldTypeId(), existingField.getFields().size(), existingField, fieldType);
		}
	}


}
