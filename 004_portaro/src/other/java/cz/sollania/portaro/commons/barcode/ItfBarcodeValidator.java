/*
 * Accepts any string of exactly the length read from the provider, using one regex for both
 * validation and the editor pattern. Characters are not limited to digits and no check digit is
 * computed. Both length getters give the same value, so trimming returns the validated code
 * unchanged.
 */
package cz.sollania.portaro.commons.barcode;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ItfBarcodeValidator implements BarCodeValidator {

    @NonNull
    private final Provider<@NonNull Integer> lengthProvider;

    @Override
    public String getTypeName() {
        return "Interleaved2of5(%d)".formatted(getCodeValidLengthWithoutCheckDigit());
    }

    @Override
    public boolean isValid(@NonNull String code) {
        final String regex = getRegexPattern();
        return code.matches(regex);
    }

    @Override
    public String trimToValidLength(@NonNull String code) throws InvalidBarCodeException {
        throwIfInvalid(code);
        return code;
    }

    @Override
    public int getCodeOverallLengthIncludingPotentialChecksumDigits() {
        return lengthProvider.get();
    }

    @Override
    public int getCodeValidLengthWithoutCheckDigit() {
        return lengthProvider.get();
    }

    @Override
    public String getEditorValidationPattern() {
        return getRegexPattern();
    }

    /**
     * The dot does not match line terminators by default, so with length 14 a 14-character code
     * containing a newline is rejected.
     */
    private String getRegexPattern() {
        // libovolné znaky v přesně dané délce
        return "^(.{%d})$".formatted(getCodeOverallLengthIncludingPotentialChecksumDigits());
    }

    @Override
    public String toString() {
        return "%s barcode validator".formatted(getTypeName());
    }
}
