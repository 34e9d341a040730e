package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.List;

import lombok.NonNull;

public class FieldHelper {

    /**
     * Left-pads the number with zeros to 3 chars
     */
    public static String toNumber3Char(@NonNull String number) {
        // For example, "5" becomes "005".
        return StringUtil.prependToSize(number, '0', 3);
    }

    public static String fromNumber3Char(@NonNull String number3Char) {
        // The strict conversion rejects text that is not a number. Leading zeros disappear: "005"
        // becomes "5".
        Integer number = StringToIntegerConverter.strict().convert(number3Char);
        return String.valueOf(number);
    }

    public static boolean isControlfield(Field<?, ?> topfield) {
        // The kind is compared with equals, so a null kind throws NullPointerException.
        return topfield.getKind().equals(Field.KIND_CONTROLFIELD);
    }

    /**
     * True if fields of list contain at least one field that contains the same value then referenceField
     */
    public static boolean anyFieldContainsSameValue(List<? extends Field<?, ?>> fields, Field<?, ?> referenceField) {
        return fields
            .stream()
            .anyMatch(field -> field.hasSameValue(referenceField))
        ;
    }

}
