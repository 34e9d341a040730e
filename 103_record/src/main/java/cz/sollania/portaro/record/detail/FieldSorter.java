/*
 * Moves one field within its container so that it sits right after the last other field whose code
 * comes no later in a given code order. A code's order is its position in the defined field types
 * list, and fields with unlisted codes are ignored. The move is a series of swaps with a
 * neighbour, and both positions are re-read after each swap.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FieldSorter {

	public void reorderFieldByCodeRule(Field<?> field, @NonNull FieldContainer parentContainer, List<? extends WithCode> definedFieldTypes) {
		List<String> sortRule = ListUtil.convert(definedFieldTypes, WithCode::getCode);
		FieldType<?> subfieldType = field.getType();
		Optional<Integer> subfieldTypeOrderOpt = getSubfieldTypeOrder(subfieldType, sortRule);
		if (subfieldTypeOrderOpt.isEmpty()) {
			return;
		}
		int thisSubfieldTypeOrder = subfieldTypeOrderOpt.orElseThrow();
		Optional<Field<?>> justPreviousSubfieldOpt = parentContainer.streamFields()
			.filter(sf -> !sf.equals(field))
			.filter(sf -> {
				Optional<Integer> currentSubfieldTypeOrderOpt = getSubfieldTypeOrder(sf.getType(), sortRule);
				if (currentSubfieldTypeOrderOpt.isEmpty()) {
					return false;
				}
				return thisSubfieldTypeOrder >= currentSubfieldTypeOrderOpt.get();
			})
			.max((sf1, sf2) -> {
				int sf1TypeOrder = getSubfieldTypeOrder(sf1.getType(), sortRule).orElseThrow();
				int sf2TypeOrder = getSubfieldTypeOrder(sf2.getType(), sortRule).orElseThrow();
				int compareTypeOrders = Integer.compare(sf1TypeOrder, sf2TypeOrder);
				if (compareTypeOrders != 0) {
					return compareTypeOrders;
				}
				// we finally need to compare repetition to be fully deterministic
				return Integer.compare(sf1.getRepetition(), sf2.getRepetition());
			});
		// Re-read after each swap. With rule [a, b, c] and fields [b, a, c], moving b starts with
		// target 2; after one swap down a is at 0, so the target becomes 1, which b now holds. The
		// target is 0 when no earlier-ordered field exists.
		Supplier<Integer> desiredIndex = () -> justPreviousSubfieldOpt
			.map(justPreviousSubfield -> parentContainer.getFields().indexOf(justPreviousSubfield) + 1)
			.orElse(0);

		Supplier<Integer> currentIndex = () -> parentContainer.getFields().indexOf(field);
		while (!currentIndex.get().equals(desiredIndex.get())) {
			moveField(field, currentIndex.get() < desiredIndex.get(), parentContainer);
		}
	}

	private Optional<Integer> getSubfieldTypeOrder(WithCode subfieldType, List<String> sortRuleCodes) throws FieldTypeNotDefinedException {
		String code = subfieldType.getCode();
		int i = sortRuleCodes.indexOf(code);
		if (i == -1) {
			return Optional.empty();
		}
		return Optional.of(i);
	}

	/**
	 * Swaps with the next or previous field, and does nothing if the field is absent or already at
	 * that end.
	 */
	private void moveField(Field<?> subfield, boolean down, FieldContainer fieldList) {
		List<Field<?>> allFields = fieldList.getFields();
		int movedTopfield1Idx = allFields.indexOf(subfield);
		if (movedTopfield1Idx == -1) {
			return;
		}
		int movedTopfield2Idx = movedTopfield1Idx + (down ? 1 : -1);
		if (movedTopfield2Idx >= 0 && movedTopfield2Idx <= allFields.size() - 1) {
			Field<?> movedTopfield2 = allFields.get(movedTopfield2Idx);
			fieldList.swapFields(subfield, movedTopfield2);
		}
	}

}
