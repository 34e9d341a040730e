/*
 * Unchecked, so it can leave an update step undeclared and be matched by type through
 * TextualInteractiveUpdater.withExceptionQuestion; the getter returns the code, null when the
 * setting is missing.
 */
package cz.sollania.portaro.resourcesupdate.migrationto20;

import lombok.Getter;

import org.jspecify.annotations.Nullable;

/**
 * The setting KPWIN.SERIAL is missing (serial null) or not valid.
 */
@Getter
public class SerialCodeNotExistsOrNotValidException extends RuntimeException {

    @Nullable
    private final String serialCode;

    public SerialCodeNotExistsOrNotValidException(@Nullable String serialCode) {
        super(serialCode == null ? "Serial code (KPWIN.SERIAL) does not exist" : "Serial code (KPWIN.SERIAL) " + serialCode + " is not valid");
        this.serialCode = serialCode;
    }
}
