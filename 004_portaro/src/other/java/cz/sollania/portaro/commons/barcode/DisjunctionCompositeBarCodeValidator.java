/*
 * Accepts a code when any delegate validator accepts it. Validation, variants, editor patterns and
 * the type name draw on every delegate, but trimming uses only the first accepting one in list
 * order. With an empty list, isValid is always false and both length getters throw
 * NoSuchElementException.
 */
package cz.sollania.portaro.commons.barcode;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DisjunctionCompositeBarCodeValidator implements BarCodeValidator {

    @NonNull
    private final List<BarCodeValidator> validators;

    @Override
    public String getTypeName() {
        return validators.stream().map(BarCodeValidator::getTypeName).collect(Collectors.joining("/"));
    }

    @Override
    public boolean isValid(@NonNull String code) {
        return validators.stream().anyMatch(validator -> validator.isValid(code));
    }

    @Override
    public void throwIfInvalid(@NonNull String code) throws InvalidBarCodeException {
        if (!isValid(code)) {
            throw createException(code);
        }
    }

    @Override
    public String trimToValidLength(@NonNull String code) throws InvalidBarCodeException {
        // List order matters here: for a valid 13-digit EAN code, an EAN13 validator listed first
        // trims it to its first 12 digits.
        return validators.stream()
                .filter(validator -> validator.isValid(code))
                .findFirst()
                .orElseThrow(() -> createException(code))
                .trimToValidLength(code);
    }

    @Override
    public int getCodeOverallLengthIncludingPotentialChecksumDigits() {
        // Takes the largest delegate value, for example 13 for EAN8 and EAN13 together.
        return validators.stream()
                .mapToInt(BarCodeValidator::getCodeOverallLengthIncludingPotentialChecksumDigits)
                .max().orElseThrow();
    }

    @Override
    public int getCodeValidLengthWithoutCheckDigit() {
        // Unlike the overall length, this uses the first delegate's value instead of a maximum.
        return validators.stream()
                .mapToInt(BarCodeValidator::getCodeValidLengthWithoutCheckDigit)
                .findFirst().orElseThrow();
    }

    @Override
    public String getEditorValidationPattern() {
        // Alternatives joined with | let the editor accept a match of any single delegate pattern.
        return String.join("|", ListUtil.convert(validators, BarCodeValidator::getEditorValidationPattern));
    }

    @Override
    public List<String> getAllValidVariants(@NonNull String code) {
        // Gathers variants from every delegate, not only the one trimToValidLength would pick;
        // duplicates keep their first position.
        return validators.stream()
                .flatMap(validator -> validator.getAllValidVariants(code).stream())
                .distinct()
                .toList();
    }

    private InvalidBarCodeException createException(@NonNull String code) {
        return new InvalidBarCodeException("Given string '%s' is not valid barcode with any of %s".formatted(code, validators));
    }

    @Override
    public String toString() {
        return "%s barcode validator".formatted(getTypeName());
    }
}
