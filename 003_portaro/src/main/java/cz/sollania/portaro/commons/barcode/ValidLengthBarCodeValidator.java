package cz.sollania.portaro.commons.barcode;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Barcode validator that verifies one value is not empty and is not longer than 'core length plus one char'.
 * The core length is given by {@link #validLengthProvider} and limits the core of the code,
 * so if this validator has core length of 8 chars, then valid codes are from 1 to 9 chars yet 9 chars long code is limited to its core
 * length of 8 chars.
 */
@RequiredArgsConstructor
public class ValidLengthBarCodeValidator implements BarCodeValidator {

    /**
     * valid length
     */
    @NonNull
    private final Provider<@NonNull Integer> validLengthProvider;

    @Override
    public String getTypeName() {
        return "GenericLength(%d)".formatted(getCoreLength());
    }

    @Override
    public Text getTypeText() {
        return Texts.ofArgumentedMessageCoded("barCode.MaxXCharsSizedCode", getCoreLength());
    }

    @Override
    public boolean isValid(@NonNull String source) {
        // An empty code is rejected, and so is one longer than core length plus one; with core 8,
        // lengths 1 to 9 pass.
        return !source.isEmpty() && source.length() <= getMaximumLength();
    }

    @Override
    public String getCore(@NonNull String source) throws InvalidBarCodeException {
        throwIfInvalid(source);

        // The optional extra char is cut off; for core 8 a 9-char code yields its first 8 chars,
        // while a 5-char code is returned whole.
        return source.substring(0, Math.min(getCoreLength(), source.length()));
    }

    @Override
    public int getMaximumLength() {
        return getCoreLength() + 1;
    }

    @Override
    public int getCoreLength() {
        // Read from the provider on every call, so type name, maximum length and pattern follow
        // any change of the provided value.
        return validLengthProvider.get();
    }

    @Override
    public String getEditorValidationPattern() {
        // For core 8 this gives "^(.{1,9})$", which matches the rule in isValid.
        return String.format("^(.{1,%d})$", getMaximumLength());
    }

    @Override
    public String toString() {
        return "%s barcode validator".formatted(getTypeName());
    }
}
