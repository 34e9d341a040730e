/*
 * Pairs a database person with its matching record from an external system, where either side may
 * be absent. The constructor is private, so each instance comes from a factory method that says
 * which sides exist. The getters turn the nullable fields back into Optionals for callers.
 */
package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.user.Person;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class SyncItem<E> {

    @Nullable
    private final Person databased;
    @Nullable
    private final E external;

    public static <E> SyncItem<E> ofMaybeWithoutExternal(@NonNull Person dbUser, @NonNull Optional<? extends E> externalUser) {
        // An empty Optional gives the same item as ofWithoutExternalUser.
        return new SyncItem<>(dbUser, externalUser.orElse(null));
    }

    public static <E> SyncItem<E> ofBothExisting(@NonNull Person dbUser, @NonNull E externalUser) {
        return new SyncItem<>(dbUser, externalUser);
    }

    public static <E> SyncItem<E> ofWithoutExternalUser(@NonNull Person dbUserData) {
        return new SyncItem<>(dbUserData, null);
    }

    public static <E> SyncItem<E> ofWithoutDbUser(@NonNull E externalUserData) {
        return new SyncItem<>(null, externalUserData);
    }

    @NonNull
    public Optional<Person> getDatabased() {
        return Optional.ofNullable(databased);
    }

    @NonNull
    public Optional<E> getExternal() {
        return Optional.ofNullable(external);
    }
}
