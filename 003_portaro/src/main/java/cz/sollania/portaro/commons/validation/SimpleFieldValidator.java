package cz.sollania.portaro.commons.validation;

import java.util.function.BiFunction;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Simple validator is value tester by rule presented as java function
 *
 */
@AllArgsConstructor
public class SimpleFieldValidator implements FieldValidator {

    @NonNull
    private final BiFunction<String, Object, Boolean> function;
    @NonNull
    private final Function<String, String> invalidMessage;

    /**
     * Create validator by input function and invalid message
     *
     * @param function       function for test the value
     * @param invalidMessage invalid message will be produced, if value is invalid
     * @return validator
     */
    public static <VALUE> SimpleFieldValidator of(Function<VALUE, Boolean> function, String invalidMessage) {
        // The cast to VALUE is unchecked, so a field of another type only fails when the function
        // uses it, as a ClassCastException. The field name is ignored and the message is the same
        // for every field.
        return new SimpleFieldValidator(
            (fieldName, fieldValue) -> function.apply((VALUE) fieldValue),
            fieldName -> invalidMessage
        );
    }

    @Override
    public boolean isValid(String fieldName, Object fieldValue) {
        // A null Boolean from the function causes a NullPointerException when it is unboxed here.
        return function.apply(fieldName, fieldValue);
    }

    @Override
    public String getInvalidMessage(String fieldName) {
        return invalidMessage.apply(fieldName);
    }
}
