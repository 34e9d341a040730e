/*
 * Immutable value of one SDI request; Lombok's @Value gives getters, equality over all fields
 * including id, and a constructor that rejects null for every @NonNull field.
 */
package cz.sollania.portaro.user.sdi;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import java.time.Instant;

import lombok.NonNull;
import lombok.Value;
import org.jspecify.annotations.Nullable;

/**
 * SDI pozadavek (selektivni distribuce informaci): ulozeny dotaz uzivatele, jehoz nove vysledky
 * se mu pravidelne posilaji, dokud je aktivni a nevyprsel (terminationDate).
 */
@Value
public class SdiRequest implements Identified<Integer> {

    @Nullable Integer id;
    @NonNull String name;
    @NonNull User user;
    @NonNull Department department;
    @NonNull String query;
    @NonNull Periodicity periodicity;
    @NonNull Instant createDate;
    @Nullable Instant terminationDate;
    boolean active;
    boolean deletable;

    public static SdiRequest createNew(@NonNull String name, @NonNull User user, @NonNull Department department, @NonNull String query, @NonNull Periodicity periodicity, @Nullable Instant terminationDate, boolean active, boolean deletable) {
        // A new request gets a null id and the current instant as createDate, so an unsaved copy
        // never equals a stored one that has an id.
        return new SdiRequest(null, name, user, department, query, periodicity, Instant.now(), terminationDate, active, deletable);
    }
}
