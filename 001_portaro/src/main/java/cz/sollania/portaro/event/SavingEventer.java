/*
 * Decorates another eventer: the wrapped one builds the event, the saver persists it, and the same
 * event goes back to the caller. Both overloads keep this order.
 */
package cz.sollania.portaro.event;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Událost vytvořenou jiným eventerem uloží.
 */
@RequiredArgsConstructor
public class SavingEventer implements Eventer {

    @NonNull private final Eventer creatingEventer;
    @NonNull private final Saver<Event, ?> eventSaver;

    @Override
    public Event save(@NonNull String code, @NonNull UserAuthentication currentAuth, @NonNull Department currentDepartment, @Nullable Object data) {
        Event event = creatingEventer.save(code, currentAuth, currentDepartment, data);
        // Saving comes after creation so that the saver gets the finished event with its id and
        // time. An exception from the saver reaches the caller, and the event is then not
        // returned.
        eventSaver.save(event);
        return event;
    }

    @Override
    public Event save(@NonNull String code, @NonNull UserAuthentication currentAuth, @NonNull Department currentDepartment, @Nullable Object data, @NonNull UUID id) {
        Event event = creatingEventer.save(code, currentAuth, currentDepartment, data, id);
        eventSaver.save(event);
        return event;
    }
}
