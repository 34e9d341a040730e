/*
 * Signals that a department still has users. It reports severity 2 and adds a continuation that
 * lets the client resubmit with the "ignoreDepartmentHasUsers" field enabled, labelled by the
 * "department.deletion.DeleteIncludingUsers" message code.
 */
package cz.sollania.portaro.department.deletion;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.conversation.FieldEnablingExceptionContinuation;
import cz.sollania.portaro.exception.AdditionalFieldsException;

import java.util.Map;

import lombok.Getter;

public class DepartmentHasUsersException extends RuntimeException implements SeveritedException, AdditionalFieldsException {

    @Getter
    private final int severity = 2;

    public DepartmentHasUsersException(String message) {
        super(message);
    }

    /**
     * Map.of gives an immutable map holding only this single "continuation" entry.
     */
    @Override
    public Map<String, Object> getAdditionalFields() {
        return Map.of(
                "continuation", new FieldEnablingExceptionContinuation(
                        Texts.ofMessageCoded("department.deletion.DeleteIncludingUsers"),
                        "ignoreDepartmentHasUsers"
                )

        );
    }
}
