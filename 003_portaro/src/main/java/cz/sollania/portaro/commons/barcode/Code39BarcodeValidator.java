/*
 * Validates Code 39 strings by regex alone, with no check character, so the core is the input
 * itself. The provided maximum is read on every call and serves as both the maximum and the core
 * length, so a changed provider value takes effect at once.
 */
package cz.sollania.portaro.commons.barcode;

import cz.sollania.portaro.commons.object.Provider;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class Code39BarcodeValidator implements BarCodeValidator {

    @NonNull Provider<@NonNull Integer> maximumAllowedLengthProvider;

    @Override
    public String getTypeName() {
        return "code39(%d)".formatted(getCoreLength());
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
        return maximumAllowedLengthProvider.get();
    }

    @Override
    public int getCoreLength() {
        return maximumAllowedLengthProvider.get();
    }

    @Override
    public String getEditorValidationPattern() {
        return getRegexPattern();
    }

    /**
     * After formatting, %% becomes a literal percent sign inside the character class. For a
     * maximum of 10, the pattern accepts 1 to 10 characters.
     */
    private String getRegexPattern() {
        // Code 39 character set, space allowed too
        return "^([A-Z0-9\\-.$/+%% ]{1,%d})$".formatted(getMaximumLength());
    }

    @Override
    public String toString() {
        return "%s barcode validator".formatted(getTypeName());
    }
}
