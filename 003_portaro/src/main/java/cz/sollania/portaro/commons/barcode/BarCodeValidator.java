/*
 * Contract for one barcode format: validation, extraction of the core (the code without any
 * optional check part), length limits and a regex for editor input. The defaults build the
 * exception, the type text and the variant streams from isValid, getCore and getTypeName. The
 * stream methods return nothing for invalid input rather than throwing.
 */
package cz.sollania.portaro.commons.barcode;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import java.util.stream.Stream;

import lombok.NonNull;

public interface BarCodeValidator {

    String getTypeName();

    default Text getTypeText() {
        return Texts.ofNative(getTypeName());
    }

    boolean isValid(@NonNull String source);

    default void throwIfInvalid(@NonNull String source) throws InvalidBarCodeException {
        if (isValid(source) == false) {
            throw new InvalidBarCodeException("Given string '%s' is not valid %s barcode".formatted(source, getTypeName()));
        }
    }

    String getCore(@NonNull String source) throws InvalidBarCodeException;

    int getMaximumLength();

    int getCoreLength();

    String getEditorValidationPattern();

    /**
     * Yields the source and its core, collapsed to one value when getCore returns the source
     * unchanged. For example, EAN8 "12345670" gives "12345670" and "1234567".
     */
    default Stream<String> streamAllValidVariants(@NonNull String source) {
        if (isValid(source)) {
            return Stream.of(
                            source,
                            getCore(source)
                    )
                    .distinct();
        } else {
            return Stream.empty();
        }
    }

    default Stream<String> streamAllValidCores(@NonNull String source) {
        if (isValid(source)) {
            return Stream.of(getCore(source));
        } else {
            return Stream.empty();
        }
    }

    @Deprecated
    default String trimIfValidOrLetAsIs(@NonNull String source) {
        if (isValid(source)) {
            return getCore(source);
        } else {
            return source;
        }
    }

}
