/*
 * Accepts any non-empty string up to one character longer than the provided valid length, the
 * extra slot allowing a trailing check digit. Trimming shortens only codes longer than the valid
 * length.
 */
package cz.sollania.portaro.commons.barcode;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ValidLengthBarCodeValidator implements BarCodeValidator {

    @NonNull
    private final Provider<Integer> validLengthProvider;

    @Override
    public String getTypeName() {
        return "GenericLength(%d)".formatted(getCodeValidLengthWithoutCheckDigit());
    }

    @Override
    public boolean isValid(@NonNull String code) {
        return code.length() > 0 && code.length() <= getCodeOverallLengthIncludingPotentialChecksumDigits();
    }

    @Override
    public String trimToValidLength(@NonNull String code) throws InvalidBarCodeException {
        throwIfInvalid(code);

        // With length 10, an 11-character code becomes its first 10 characters, while a
        // 7-character code stays whole thanks to Math.min.
        return code.substring(0, Math.min(getCodeValidLengthWithoutCheckDigit(), code.length()));
    }

    @Override
    public int getCodeOverallLengthIncludingPotentialChecksumDigits() {
        // The +1 leaves room for one check digit beyond the valid length.
        return getCodeValidLengthWithoutCheckDigit() + 1;
    }

    @Override
    public int getCodeValidLengthWithoutCheckDigit() {
        return validLengthProvider.get();
    }

    /**
     * Follows the isValid bounds; with length 10 the pattern becomes ^(.{1,11})$.
     */
    @Override
    public String getEditorValidationPattern() {
        // kontrola pro minimální i maximální možné délky
        return String.format("^(.{1,%d})$", getCodeOverallLengthIncludingPotentialChecksumDigits());
    }

    @Override
    public String toString() {
        return "%s barcode validator".formatted(getTypeName());
    }
}
