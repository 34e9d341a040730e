/*
 * Keeps every field except top-level fields whose code is a number of 1000 or more.
 */
package cz.sollania.portaro.record.detail;

import java.util.Optional;
import java.util.function.Predicate;

import lombok.NonNull;

public class LessThan1000RecordFieldFilter implements Predicate<Field<?, ?>> {
    @Override
    public boolean test(Field f) {
        FieldTypeId marcId = f.getType().getMarcId();
        if (marcId.getLevel() == 2) {
            Optional<Integer> numberIfNumeric = getNumberIfNumeric(marcId.getCode());
            // Example: code 245 passes, 1000 fails, and a non-numeric code passes.
            return numberIfNumeric
                    .map(fieldNumber -> fieldNumber < 1000)
                    .orElse(true);
        }
        return true; // not a topfield
    }

    /**
     * Codes outside the int range, such as 99999999999, fail to parse and so count as non-numeric.
     */
    public static Optional<Integer> getNumberIfNumeric(@NonNull String strNum) {
        try {
            return Optional.of(Integer.parseInt(strNum));
        } catch (NumberFormatException nfe) {
            return Optional.empty();
        }
    }
}
