/*
 * Sends every call to whichever of two eventers is selected. It starts on the primary and moves to
 * the secondary once selectSecondaryEventer is called, with no way back.
 */
package cz.sollania.portaro.event;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Delegates to the primary eventer until the secondary one is selected; the selection is one-way.
 */
public class SelectableEventer implements Eventer {

    @NonNull private final Eventer primaryEventer;
    @NonNull private final Eventer secondaryEventer;
    /**
     * Volatile so that a switch made on one thread is seen by save calls on other threads without
     * locking.
     */
    @NonNull private volatile Eventer selectedEventer;

    public SelectableEventer(@NonNull Eventer primaryEventer, @NonNull Eventer secondaryEventer) {
        this.primaryEventer = primaryEventer;
        this.secondaryEventer = secondaryEventer;
        this.selectedEventer = primaryEventer;
    }

    public void selectSecondaryEventer() {
        // Calling this again changes nothing, and a save already running keeps the eventer it
        // read.
        this.selectedEventer = secondaryEventer;
    }

    @Override
    public Event save(@NonNull String code, @NonNull UserAuthentication currentAuth, @NonNull Department currentDepartment, @Nullable Object data) {
        return selectedEventer.save(code, currentAuth, currentDepartment, data);
    }

    @Override
    public Event save(@NonNull String code, @NonNull UserAuthentication currentAuth, @NonNull Department currentDepartment, @Nullable Object data, @NonNull UUID id) {
        return selectedEventer.save(code, currentAuth, currentDepartment, data, id);
    }
}
