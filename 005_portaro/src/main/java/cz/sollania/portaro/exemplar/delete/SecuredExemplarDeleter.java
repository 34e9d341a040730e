/*
 * Wraps another exemplar deleter with a permission check: every exemplar of the command must pass
 * the EXEMPLAR_DELETE check for the command's authentication and department before the command is
 * passed on.
 */
package cz.sollania.portaro.exemplar.delete;

import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.conversation.ActionResponse;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Checks that the user may delete each of the exemplars before any is deleted.
 */
@RequiredArgsConstructor
public class SecuredExemplarDeleter implements ExemplarDeleter {

    @NonNull private final ExemplarDeleter target;
    @NonNull private final SecurityManager securityManager;

    @Override
    public ActionResponse deleteExemplars(@NonNull ExemplarsDeletionCommand command) {
        // A refused exemplar throws here, so the target gets nothing and no exemplar of the
        // command is deleted.
        for (Exemplar exemplar : command.exemplars()) {
            securityManager.throwIfCannot(ExemplarSecurityActions.EXEMPLAR_DELETE, command.currentAuth(), command.ctx(), exemplar);
        }
        return target.deleteExemplars(command);
    }
}
