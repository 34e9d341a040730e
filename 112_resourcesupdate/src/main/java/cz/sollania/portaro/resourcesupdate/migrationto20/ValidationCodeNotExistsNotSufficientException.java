/*
 * Unchecked, so it can leave an update step undeclared and be matched by type through
 * TextualInteractiveUpdater.withExceptionQuestion; the message never shows a present code, but the
 * getter returns it, null when missing.
 */
package cz.sollania.portaro.resourcesupdate.migrationto20;

import lombok.Getter;

import org.jspecify.annotations.Nullable;

/**
 * The setting KPWIN.VALKOD is missing (code null) or does not allow version 2.0.
 */
@Getter
public class ValidationCodeNotExistsNotSufficientException extends RuntimeException {

    @Nullable
    private final String validationCode;

    public ValidationCodeNotExistsNotSufficientException(@Nullable String validationCode) {
        super(validationCode == null ? "Validation code (KPWIN.VALKOD) does not exist" : "Validation code (KPWIN.VALKOD) is not sufficient for version 2.0");
        this.validationCode = validationCode;
    }
}
