/*
 * Combines several before- and after-computation registration-period listeners into one object
 * that implements both listener types. Listeners are added through the overloaded addHandler,
 * which returns this for chaining, and each handle call passes its arguments to every listener of
 * its phase in insertion order. A listener that throws stops the listeners after it in that phase.
 */
package cz.sollania.portaro.user.registration;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * Runs its listeners in the order they were added.
 */
public class CompositeExtendingRegistrationPeriodListener implements BeforeGettingRegistrationPeriodListener, AfterGettingRegistrationPeriodListener {

    /**
     * An object implementing both listener interfaces makes an addHandler call ambiguous, so it
     * must be cast and added once per phase to run in both.
     */
    private final List<BeforeGettingRegistrationPeriodListener> beforeListeners = new ArrayList<>();
    private final List<AfterGettingRegistrationPeriodListener> afterListeners = new ArrayList<>();

    public CompositeExtendingRegistrationPeriodListener addHandler(@NonNull BeforeGettingRegistrationPeriodListener listener) {
        beforeListeners.add(listener);
        return this;
    }

    public CompositeExtendingRegistrationPeriodListener addHandler(@NonNull AfterGettingRegistrationPeriodListener listener) {
        afterListeners.add(listener);
        return this;
    }

    @Override
    public void handle(@NonNull AutoExtendRegistrationPeriodCommand command) {
        beforeListeners.forEach(listener -> listener.handle(command));
    }

    @Override
    public void handle(@NonNull AutoExtendRegistrationPeriodCommand command, @NonNull RegistrationPeriodExtension extension) {
        afterListeners.forEach(listener -> listener.handle(command, extension));
    }
}
