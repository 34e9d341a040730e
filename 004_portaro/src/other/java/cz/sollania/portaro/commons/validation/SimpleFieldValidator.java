package cz.sollania.portaro.commons.validation;

import java.util.function.BiFunction;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * FieldValidator build over predicate and text of invalid message. Typically used as a part of custom validation in spring controllers.
 */
@AllArgsConstructor
public class SimpleFieldValidator implements FieldValidator {
    @NonNull
    private final BiFunction<String, Object, Boolean> function;
    @NonNull
    private final Function<String, String> invalidMessage;

    /**
     * An unchecked cast: a value of the wrong type fails with ClassCastException inside the
     * predicate instead of being reported invalid. The message ignores the field name.
     */
    public static <VALUE> SimpleFieldValidator of(Function<VALUE, Boolean> function, String invalidMessage) {
        return new SimpleFieldValidator(
            (fieldName, fieldValue) -> function.apply((VALUE) fieldValue),
            fieldValue -> invalidMessage);
    }

    @Override
    public boolean isValid(String fieldName, Object fieldValue) {
        // Unboxes the Boolean, so a predicate returning null throws NullPointerException.
        return function.apply(fieldName, fieldValue);
    }
    @Override
    public String getInvalidMessage(String fieldName) {
        return invalidMessage.apply(fieldName);
    }
}
