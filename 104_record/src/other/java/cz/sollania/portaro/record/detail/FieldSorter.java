/*
 * Moves a field within its parent container so that it follows the sibling that ranks highest in a
 * sort rule without ranking above it. The rank is the index of a field type's code in the rule
 * list. The moved field's own code must appear in the rule, otherwise FieldTypeNotDefinedException
 * is thrown. Siblings whose codes are not in the rule are ignored. The field is then stepped
 * toward the target index one neighbour swap at a time through the parent's swapFields.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.edit.FieldTypeNotDefinedException;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FieldSorter {

	public void reorderFieldByCodeRule(Field<?, ?> field, List<String> sortRule) throws FieldTypeNotDefinedException {

		var subfieldType = field.getType();
		var thisSubfieldTypeOrder = getSubfieldTypeOrder(subfieldType, sortRule);

		// Example: with rule [a, b, c] and field b among siblings a(rep 0), a(rep 1) and c, the
		// chosen predecessor is a with repetition 1, because equal ranks are broken by the higher
		// repetition.
		Optional<Field<?, ?>> justPreviousSubfieldOpt = field.getParent().getFields()
			.stream()
			.filter(sf -> !sf.equals(field))
			.filter(sf -> {
				try {
					//alespoň výš než ten před ním
					var currentSubfieldTypeOrder = getSubfieldTypeOrder(sf.getType(), sortRule);
					return thisSubfieldTypeOrder >= currentSubfieldTypeOrder;
				} catch (FieldTypeNotDefinedException e) {
					return false;
				}
			})
			.max((sf1, sf2) -> {
				var sf1TypeOrder = getSubfieldTypeOrder(sf1.getType(), sortRule);
				var sf2TypeOrder = getSubfieldTypeOrder(sf2.getType(), sortRule);
				var compareTypeOrders = Integer.compare(sf1TypeOrder, sf2TypeOrder);
				if (compareTypeOrders != 0) {
					return compareTypeOrders;
				}
				return Integer.compare(sf1.getRepetition(), sf2.getRepetition());
			});

		//Nalezen předchozí prvek, hledám jeho pozici
		Supplier<Integer> desiredIndex = () -> justPreviousSubfieldOpt
			.map(justPreviousSubfield -> field.getParent().getFields().indexOf(justPreviousSubfield) + 1)
			.orElse(0);

		Supplier<Integer> currentIndex = () -> field.getParent().getFields().indexOf(field);
		for ( ; !currentIndex.get().equals(desiredIndex.get()); ) {
			// Each pass swaps the field with its neighbour in the direction of the target index.
			moveField(field, currentIndex.get() < desiredIndex.get(), field.getParent());
		}

	}

	private int getSubfieldTypeOrder(FieldType subfieldType, List<String> sortRuleCodes) throws FieldTypeNotDefinedException {
		// The rank is the position in the rule list; a code that is not listed throws instead of
		// returning -1.
		var i = sortRuleCodes.indexOf(subfieldType.getCode());
		if (i == -1) {
			throw new FieldTypeNotDefinedException(
				FieldType.class,
				subfieldType.getMarcId(),
				Texts.ofNative(String.format("Sort rule %s does not contain given subfield type %s", sortRuleCodes, subfieldType))
			);
		}
		return i;
	}

	/**
	 * Posune datové nebo kontrolní pole, resp. podpole nahoru nebo dolů
	 */
	private void moveField(Field<?, ?> subfield, boolean down, FieldContainer<? extends Field<?, ?>> fieldList) {

		var allFields = fieldList.getFields();
		var movedTopfield1Idx = allFields.indexOf(subfield);
		// Nothing is moved when the field is not in the list or the neighbour would fall outside
		// it.
		if (movedTopfield1Idx == -1) {
			return;
		}
		var movedTopfield2Idx = movedTopfield1Idx + (down ? 1 : -1);
		if (movedTopfield2Idx < 0 || movedTopfield2Idx > allFields.size() - 1) {
			return;
		}
		var movedTopfield2 = allFields.get(movedTopfield2Idx);

		fieldList.swapFields(subfield, movedTopfield2);
	}

}
