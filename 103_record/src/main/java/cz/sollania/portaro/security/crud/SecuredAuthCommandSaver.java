package cz.sollania.portaro.security.crud;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.security.SecurityManager;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Checks the action for the command's sign-in and department, then hands the command to the
 * wrapped saver; when the check throws, the delegate is not called.
 */
@RequiredArgsConstructor
public class SecuredAuthCommandSaver<C extends CommandWithAuth, RET> implements Saver<C, RET> {

    @NonNull private final Saver<C, RET> delegate;
    @NonNull private final Action<Void> action;
    @NonNull private final SecurityManager securityManager;

    @Override
    public @NonNull RET save(@NonNull C command) {
        securityManager.throwIfCannot(action, command.currentAuth(), command.ctx());
        return delegate.save(command);
    }
}
