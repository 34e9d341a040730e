package cz.sollania.portaro.user;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Uzivatel bez konkretniho druhu: anonymni (neprihlaseny) uzivatel, nebo evidovany uzivatel bez
 * osoby, instituce i softwaru, zname jen jmenem k zobrazeni.
 */
public class NoConcreteUser extends User {

    public static final int ANONYMOUS_USER_ID = 0;

    @Nullable private final String printableName;

    private NoConcreteUser(@NonNull Integer id, @Nullable String printableName) {
        super(id);
        this.printableName = printableName;
    }

    public static NoConcreteUser anonymousUser() {
        return new NoConcreteUser(ANONYMOUS_USER_ID, null);
    }

    public static NoConcreteUser notAnonymousUser(@NonNull Integer id, @Nullable String printableName) {
        return new NoConcreteUser(id, printableName);
    }

    @Override
    public @Nullable String getPrintableName() {
        return printableName;
    }
}
