/*
 * Predicate that rejects only top-level fields whose code converts to a number of 1000 or more;
 * all other fields pass.
 */
package cz.sollania.portaro.record.detail;

import java.util.Optional;
import java.util.function.Predicate;

public class LessThan1000RecordFieldFilter<F extends WithFieldType> implements Predicate<F> {
    @Override
    public boolean test(F field) {
        FieldTypeId typeId = field.getType().getFieldTypeId();
        if (typeId.getLevel() != 1)
            return true;

        Optional<Integer> numberIfPrefixedNumericCode = FieldHelper.fieldCodeToNumberOpt(typeId.getCode());
        return numberIfPrefixedNumericCode
                .map(fieldNumber -> fieldNumber < 1000)
                .orElse(true);
    }
}
