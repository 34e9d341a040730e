/*
 * Exception for an appserver lending warning: it carries the appserver's own text and the name of
 * the request field that confirms it, reports severity 2, and offers a continuation built from
 * both.
 */
package cz.sollania.portaro.loan.lending.internal;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.conversation.FieldEnablingExceptionContinuation;
import cz.sollania.portaro.exception.AdditionalFieldsException;

import java.util.Map;

import lombok.Getter;
import lombok.NonNull;

/**
 * Varovani appserveru pri pujceni (text posila appserver); pokracovani potvrdi varovani zapnutim
 * priznaku ignore* pozadavku a pujceni se zopakuje.
 */
@Getter
public class LendingWarningException extends RuntimeException implements SeveritedException, AdditionalFieldsException {

    @NonNull private final String ignoringField;

    public LendingWarningException(@NonNull String message, @NonNull String ignoringField) {
        super(message);
        this.ignoringField = ignoringField;
    }

    @Override
    public int getSeverity() {
        return 2;
    }

    @Override
    public Map<String, Object> getAdditionalFields() {
        // Texts.ofNative shows the appserver message verbatim instead of looking it up as a
        // message code.
        return Map.of("continuation", new FieldEnablingExceptionContinuation(Texts.ofNative(getMessage()), ignoringField));
    }
}
