/*
 * Validates EAN-8 and EAN-13 numbers through two shared instances that differ in length and weight
 * list. A digit string is accepted either at the core length, without a check digit, or at the
 * full length when its last digit matches the modulo-10 check computed from the weighted core
 * digits. getCore strips the check digit when present, so both forms map to the same core.
 */
package cz.sollania.portaro.commons.barcode;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class EanBarcodeValidator implements BarCodeValidator {

    public static final EanBarcodeValidator EAN8_VALIDATOR = new EanBarcodeValidator(
            List.of(3, 1, 3, 1, 3, 1, 3),
            8
    );

    public static final EanBarcodeValidator EAN13_VALIDATOR = new EanBarcodeValidator(
            List.of(1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3),
            13
    );

    /**
     * One weight per core digit, applied left to right; the list size must equal length - 1, which
     * both constants satisfy.
     */
    @NonNull List<Integer> multipliers;
    @NonNull Integer length;

    @Override
    public String getTypeName() {
        return "EAN%s".formatted(length);
    }

    @Override
    public boolean isValid(@NonNull String source) {
        // Empty or non-digit input is rejected before any length check, and input of core length
        // is accepted with no checksum.
        if (StringUtil.hasCharsAndAllDigits(source) == false) {
            return false;
        } else if (hasCorrectLengthWithoutCheckDigit(source)) {
            return true;
        } else {
            return hasCorrectLengthWithCheckDigit(source) && hasCorrectCheckDigit(source);
        }
    }

    @Override
    public String getCore(@NonNull String source) throws InvalidBarCodeException {
        throwIfInvalid(source);
        return trimCheckDigitIfPresent(source);
    }

    @Override
    public int getMaximumLength() {
        return length;
    }

    @Override
    public int getCoreLength() {
        return length - 1;
    }

    @Override
    public String getEditorValidationPattern() {
        return String.format("^([0-9]{%d,%d})$", getCoreLength(), getMaximumLength());
    }

    private boolean hasCorrectLengthWithCheckDigit(String source) {
        return source != null && source.length() == getMaximumLength();
    }

    private boolean hasCorrectLengthWithoutCheckDigit(String source) {
        return source != null && source.length() == getCoreLength();
    }

    /**
     * For EAN13 core 400638133393 the weighted sum is 89, remainder 9, so the check digit must be
     * 1. A remainder of 0 gives check digit 0 rather than 10.
     */
    private boolean hasCorrectCheckDigit(String source) {
        char[] chars = source.toCharArray();

        int sum = 0;
        for (int i = 0; i < getCoreLength(); i++) {
            char c = chars[i];
            int number = Character.digit(c, 10);
            sum += number * multipliers.get(i);
        }

        int reminder = sum % 10;
        int computedCheckNumber = reminder == 0 ? 0 : (10 - reminder);
        int actualCheckNumber = Character.digit(chars[getCoreLength()], 10);

        return actualCheckNumber == computedCheckNumber;
    }

    /**
     * Cutting to the core length returns the source unchanged when it has no check digit; both
     * forms reach here only after validation.
     */
    private String trimCheckDigitIfPresent(String source) {
        return source.substring(0, getCoreLength());
    }

    @Override
    public String toString() {
        return "%s barcode validator".formatted(getTypeName());
    }
}
