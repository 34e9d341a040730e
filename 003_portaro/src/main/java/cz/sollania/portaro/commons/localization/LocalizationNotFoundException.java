/*
 * Unchecked exception for a missing translation; one constructor takes a ready message, the other
 * builds it from the message code and the locale.
 */
package cz.sollania.portaro.commons.localization;

import java.util.Locale;

/**
 * Text nelze přeložit do požadovaného jazyka.
 */
public class LocalizationNotFoundException extends RuntimeException {

    public LocalizationNotFoundException(String message) {
        super(message);
    }

    public LocalizationNotFoundException(String messageCode, Locale locale) {
        super("Localization of message code %s with locale %s not found".formatted(messageCode, locale));
    }
}
