/*
 * Passes a command to its delegate only when the provider returns true for the command's current
 * department.
 */
package cz.sollania.portaro.auth.sidechannel;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Send data through the delegate only if the given provider permits.
 */
@RequiredArgsConstructor
public class ConditionalVerificationDataSender implements VerificationDataSender {

    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> enabledProvider;
    @NonNull
    private final VerificationDataSender delegate;

    @Override
    public List<VerificationDataSendChannel> send(@NonNull final VerificationDataSendCommand command) {
        // A disabled sender returns an empty list rather than null, so the composite can flatten
        // the results without checks.
        if (!enabledProvider.getOn(command.getCurrentDepartment())) {
            return List.of();
        }

        return delegate.send(command);
    }

}
