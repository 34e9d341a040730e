/*
 * Runtime exception raised when a department being deleted still has record holdings and the
 * command did not allow deleting them. Besides its message it reports a fixed severity and one
 * additional field.
 */
package cz.sollania.portaro.department.deletion;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.conversation.FieldEnablingExceptionContinuation;
import cz.sollania.portaro.exception.AdditionalFieldsException;

import java.util.Map;

import lombok.Getter;

public class DepartmentHasHoldingsException extends RuntimeException implements SeveritedException, AdditionalFieldsException {

    @Getter
    private final int severity = 2;

    public DepartmentHasHoldingsException(String message) {
        super(message);
    }

    @Override
    public Map<String, Object> getAdditionalFields() {
        // The continuation pairs a coded message text with the name of the request component
        // ignoreDepartmentHasHoldings.
        return Map.of("continuation", new FieldEnablingExceptionContinuation(Texts.ofMessageCoded("department.deletion.DeleteIncludingRecordHoldings"), "ignoreDepartmentHasHoldings"));
    }
}
