/*
 * Unchecked exception with severity 2. Its additional fields carry a continuation that pairs a
 * localized confirmation text with the field name ignoreDocumentHasReverseCataloging, so whoever
 * reads AdditionalFieldsException can offer to proceed with that field enabled.
 */
package cz.sollania.portaro.loan.returning;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.conversation.FieldEnablingExceptionContinuation;
import cz.sollania.portaro.exception.AdditionalFieldsException;

import java.util.Map;

public class DocumentHasReverseCatalogingException extends RuntimeException
        implements SeveritedException, AdditionalFieldsException {
    public DocumentHasReverseCatalogingException(String message) {
        super(message);
    }

    @Override
    public int getSeverity() {
        return 2;
    }

    @Override
    public Map<String, Object> getAdditionalFields() {
        // Map.of builds a new immutable single-entry map on every call, so the continuation is the
        // only additional field exposed and callers cannot add to it.
        return Map.of("continuation",
                new FieldEnablingExceptionContinuation(Texts.ofMessageCoded("loan.OpravduVratitStatusJeZpetnaKatalogizace"),
                        "ignoreDocumentHasReverseCataloging"));
    }
}
