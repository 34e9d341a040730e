/*
 * Validates EAN codes through two preset instances that differ only in length and weight list. A
 * digit-only code passes either without its check digit (7 or 12 digits) or complete, when the
 * last digit must equal the one computed from the weighted sum. Trimming cuts valid codes to the
 * shorter form.
 */
package cz.sollania.portaro.commons.barcode;

import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class EanBarcodeValidator implements BarCodeValidator {

    /**
     * One weight per data digit; the check loop reads exactly length - 1 entries.
     */
    @NonNull
    private final List<Integer> multipliers;
    @NonNull
    private final Integer length;

    /**
     * EAN8 weights start at 3 and EAN13 weights at 1, so in both the data digit nearest the check
     * digit is weighted 3.
     */
    public static final EanBarcodeValidator EAN8_VALIDATOR = new EanBarcodeValidator(
            List.of(3, 1, 3, 1, 3, 1, 3),
            8
    );
    public static final EanBarcodeValidator EAN13_VALIDATOR = new EanBarcodeValidator(
            List.of(1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3),
            13
    );

    @Override
    public String getTypeName() {
        return "EAN%s".formatted(length);
    }

    @Override
    public boolean isValid(@NonNull String codeString) {
        // Digits are checked first, so a correct-length code with a letter fails. An empty string
        // passes this loop but matches neither length.
        if (!hasAllCharsDigits(codeString)) {
            return false;
        }

        if (hasCorrectLengthWithoutCheckDigit(codeString)) {
            return true;
        }

        return hasCorrectLengthWithCheckDigit(codeString) && hasCorrectCheckDigit(codeString);
    }

    @Override
    public String trimToValidLength(@NonNull String code) throws InvalidBarCodeException {
        throwIfInvalid(code);
        return trimCheckDigitIfPresent(code);
    }

    @Override
    public int getCodeOverallLengthIncludingPotentialChecksumDigits() {
        return length;
    }

    @Override
    public int getCodeValidLengthWithoutCheckDigit() {
        return length - 1;
    }

    @Override
    public String getEditorValidationPattern() {
        // For EAN13 this gives {12,13}; the pattern checks digits and length only, not the check
        // digit.
        return String.format("^([0-9]{%d,%d})$", getCodeValidLengthWithoutCheckDigit(), getCodeOverallLengthIncludingPotentialChecksumDigits());
    }

    private boolean hasCorrectLengthWithCheckDigit(String codeString) {
        return codeString != null && codeString.length() == getCodeOverallLengthIncludingPotentialChecksumDigits();
    }

    private boolean hasCorrectLengthWithoutCheckDigit(String codeString) {
        return codeString != null && codeString.length() == getCodeValidLengthWithoutCheckDigit();
    }

    private boolean hasAllCharsDigits(String codeString) {
        char[] chars = codeString.toCharArray();
        for (char c : chars) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    private boolean hasCorrectCheckDigit(String codeString) {
        char[] chars = codeString.toCharArray();

        int sum = 0;
        for (int i = 0; i < getCodeValidLengthWithoutCheckDigit(); i++) {
            char c = chars[i];
            int number = Character.digit(c, 10);
            sum += number * multipliers.get(i);
        }

        // For 96385074: 9·3+6+3·3+8+5·3+0+7·3 = 86, remainder 6, so the computed check digit is 10
        // - 6 = 4, which matches the last digit.
        int reminder = sum % 10;
        int computedCheckNumber = reminder == 0 ? 0 : 10 - reminder;
        int actualCheckNumber = Character.digit(chars[getCodeValidLengthWithoutCheckDigit()], 10);

        return actualCheckNumber == computedCheckNumber;
    }

    private String trimCheckDigitIfPresent(String code) {
        // Codes already lacking the check digit have exactly this length and come back whole.
        return code.substring(0, getCodeValidLengthWithoutCheckDigit());
    }

    @Override
    public String toString() {
        return "%s barcode validator".formatted(getTypeName());
    }

}
