/*
 * Validates Code 39 barcodes with a regex built from the allowed characters (uppercase letters,
 * digits, space and - . $ / + %) and a length from 1 up to a maximum read from the provider on
 * each call. Both length getters return that same value, so trimming never shortens a code and
 * only rejects invalid ones.
 */
package cz.sollania.portaro.commons.barcode;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class Code39BarcodeValidator implements BarCodeValidator {

    @NonNull
    private final Provider<@NonNull Integer> maximumAllowedLengthProvider;

    @Override
    public String getTypeName() {
        return "code39(%d)".formatted(getCodeValidLengthWithoutCheckDigit());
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
        return maximumAllowedLengthProvider.get();
    }

    @Override
    public int getCodeValidLengthWithoutCheckDigit() {
        return maximumAllowedLengthProvider.get();
    }

    @Override
    public String getEditorValidationPattern() {
        return getRegexPattern();
    }

    /**
     * The doubled %% turns into a single literal % after formatting, so with a maximum of 10 the
     * result is ^([A-Z0-9\-.$/+% ]{1,10})$.
     */
    private String getRegexPattern() {
        // znaková sada Code 39, délka 1 až maximální povolená
        return "^([A-Z0-9\\-.$/+%% ]{1,%d})$".formatted(getCodeOverallLengthIncludingPotentialChecksumDigits());
    }

    @Override
    public String toString() {
        return "%s barcode validator".formatted(getTypeName());
    }
}
