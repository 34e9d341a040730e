package cz.sollania.portaro.user;

import lombok.NonNull;

/**
 * Instituce - rodina (instituce s typem {@link InstitutionType#FAMILY}), jejimiz cleny jsou ctenari.
 */
public class Family extends Institution {

    public Family(@NonNull Integer id, @NonNull String name) {
        super(id, name, InstitutionType.FAMILY);
    }

    public static Family createNew() {
        return new Family(NEW_USER_ID, "");
    }
}
