/*
 * Accepts any string of exactly the provided length, without checking that the characters are
 * digits or computing a check digit, so the core is the input itself. The length is read from the
 * provider on every call and is used as both the maximum and the core length.
 */
package cz.sollania.portaro.commons.barcode;

import cz.sollania.portaro.commons.object.Provider;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class ItfBarcodeValidator implements BarCodeValidator {

    @NonNull Provider<@NonNull Integer> lengthProvider;

    @Override
    public String getTypeName() {
        return "Interleaved2of5(%d)".formatted(getCoreLength());
    }

    @Override
    public boolean isValid(@NonNull String source) {
        return source.matches(getRegexPattern());
    }

    @Override
    public String getCore(@NonNull String source) throws InvalidBarCodeException {
        throwIfInvalid(source);
        return source;
    }

    @Override
    public int getMaximumLength() {
        return lengthProvider.get();
    }

    @Override
    public int getCoreLength() {
        return lengthProvider.get();
    }

    @Override
    public String getEditorValidationPattern() {
        return getRegexPattern();
    }

    private String getRegexPattern() {
        // The dot matches any character except line terminators; for a length of 10, the pattern
        // requires exactly ten characters.
        return "^(.{%d})$".formatted(getMaximumLength()); // any char(s)
    }

    @Override
    public String toString() {
        return "%s barcode validator".formatted(getTypeName());
    }
}
