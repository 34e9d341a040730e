/*
 * Signals that E-ZAK reported an ERROR status. The logged message carries the error text and the
 * full response XML, while getText shows users only the error text.
 */
package cz.sollania.portaro.auth.ezak;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import org.springframework.security.authentication.AuthenticationServiceException;

public class EzakErrorStatusResponseException extends AuthenticationServiceException implements UserFriendlyException {
    private final String errorText;

    /**
     * The raw XML goes into the exception message only and is not stored, so it never reaches the
     * user-facing text.
     */
    public EzakErrorStatusResponseException(String errorText, String responseXml) {
        super("EZAK login error: " + errorText + ", response xml: " + responseXml);
        this.errorText = errorText;
    }

    @Override
    public Text getText() {
        // Prefixes the E-ZAK error text with a fixed native-language message; responseXml is left
        // out here.
        return Texts.ofNative("Chyba při ověřování uživatele v EZAK: " + errorText);
    }
}
