package cz.sollania.portaro.user.deletion.exceptions;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.conversation.FieldEnablingExceptionContinuation;
import cz.sollania.portaro.exception.AdditionalFieldsException;

import java.util.Map;

import lombok.Getter;

/**
 * The deleted user is a group (e.g. a family) that still has members. The client can confirm the
 * deletion anyway by sending it again with ignoreGroupHasMembers.
 */
public class UserGroupHasMembersException extends RuntimeException implements SeveritedException, AdditionalFieldsException {

    @Getter
    private final int severity = 2;

    public UserGroupHasMembersException(String message) {
        super(message);
    }

    @Override
    public Map<String, Object> getAdditionalFields() {
        return Map.of("continuation", new FieldEnablingExceptionContinuation(Texts.ofMessageCoded("user.deletion.OpravduSmazatSkupinuMaCleny"), "ignoreGroupHasMembers"));
    }
}
