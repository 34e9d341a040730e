/*
 * Combines several barcode validators so that a string is accepted when any of them accepts it.
 * Validation and the variant streams consult every member. getCore delegates to the first member
 * in list order that accepts the input, so list order decides which core wins when formats
 * overlap. Type names, texts and editor patterns are joined from all members, and the length
 * getters reduce over them.
 */
package cz.sollania.portaro.commons.barcode;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class DisjunctionCompositeBarCodeValidator implements BarCodeValidator {

    /**
     * With an empty list, isValid is always false and both length getters throw
     * NoSuchElementException.
     */
    @NonNull List<BarCodeValidator> validators;

    @Override
    public String getTypeName() {
        return validators.stream().map(BarCodeValidator::getTypeName).collect(Collectors.joining(","));
    }

    @Override
    public Text getTypeText() {
        return MultiText.ofTexts(ListUtil.convert(validators, BarCodeValidator::getTypeText))
                .withDelimiter(", ", MultiText.ofTexts(" {} ", Texts.ofMessageCoded("commons.or")));
    }

    @Override
    public boolean isValid(@NonNull String source) {
        return validators.stream().anyMatch(validator -> validator.isValid(source));
    }

    /**
     * Overridden so the message lists every member's type name, joined with " or ", instead of the
     * comma-joined name the default would use.
     */
    @Override
    public void throwIfInvalid(@NonNull String source) throws InvalidBarCodeException {
        if (isValid(source) == false) {
            throw createException(source);
        }
    }

    @Override
    public String getCore(@NonNull String source) throws InvalidBarCodeException {
        var validator = validators.stream()
                .filter(v -> v.isValid(source))
                .findFirst()
                .orElseThrow(() -> createException(source));
        return validator.getCore(source);
    }

    @Override
    public int getMaximumLength() {
        // Longest maximum among the members; for example, EAN8 and EAN13 give 13.
        return validators.stream().mapToInt(BarCodeValidator::getMaximumLength).max().orElseThrow();
    }

    @Override
    public int getCoreLength() {
        // Takes the first member's core length only, not a maximum or minimum; for example, EAN13
        // listed before EAN8 gives 12.
        return validators.stream().mapToInt(BarCodeValidator::getCoreLength).findFirst().orElseThrow();
    }

    @Override
    public String getEditorValidationPattern() {
        // The shown member patterns are each anchored with ^ and $, so joining them with | gives
        // an alternation in which each branch must match the whole string.
        return String.join("|", ListUtil.convert(validators, BarCodeValidator::getEditorValidationPattern));
    }

    /**
     * Unlike the default, collects variants from every accepting member, with duplicates removed.
     */
    @Override
    public Stream<String> streamAllValidVariants(@NonNull String source) {
        return validators.stream()
                .flatMap(validator -> validator.streamAllValidVariants(source))
                .distinct();
    }

    @Override
    public Stream<String> streamAllValidCores(@NonNull String source) {
        return validators.stream()
                .flatMap(validator -> validator.streamAllValidCores(source))
                .distinct();
    }

    private InvalidBarCodeException createException(@NonNull String source) {
        return new InvalidBarCodeException("Given string '%s' is not valid barcode with any of %s".formatted(
                source,
                StringUtil.listToHumanReadableString(ListUtil.convert(validators, BarCodeValidator::getTypeName), " or "))
        );
    }

    @Override
    public String toString() {
        return "%s barcode validator".formatted(getTypeName());
    }
}
