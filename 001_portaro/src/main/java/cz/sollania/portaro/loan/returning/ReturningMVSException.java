/*
 * Unchecked exception with severity 2. Its additional fields carry a continuation with a localized
 * confirmation text and the field name ignoreReturningMVS, so a response can offer to continue
 * with that field enabled.
 */
package cz.sollania.portaro.loan.returning;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.conversation.FieldEnablingExceptionContinuation;
import cz.sollania.portaro.exception.AdditionalFieldsException;

import java.util.Map;

public class ReturningMVSException extends RuntimeException
        implements SeveritedException, AdditionalFieldsException {
    public ReturningMVSException(String message) {
        super(message);
    }

    @Override
    public int getSeverity() {
        return 2;
    }

    @Override
    public Map<String, Object> getAdditionalFields() {
        // Builds a fresh immutable map on each call that holds only the continuation entry.
        return Map.of("continuation",
                new FieldEnablingExceptionContinuation(Texts.ofMessageCoded("loan.OpravduVratitMVS"),
                        "ignoreReturningMVS"));
    }
}
