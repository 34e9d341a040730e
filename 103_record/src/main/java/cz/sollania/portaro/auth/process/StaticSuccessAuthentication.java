package cz.sollania.portaro.auth.process;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import lombok.NonNull;
import lombok.Value;

/**
 * Prihlaseni daneho uzivatele bez overovani (napr. systemoveho uzivatele pro ulohy na pozadi).
 */
@Value
public class StaticSuccessAuthentication implements UserAuthentication {

    @NonNull User activeUser;

    /**
     * Oddeleni, v nemz prihlaseni vzniklo.
     */
    @NonNull Department ctx;

    public static StaticSuccessAuthentication authenticatedForBackgroundJobs(@NonNull User user, @NonNull Department ctx) {
        return new StaticSuccessAuthentication(user, ctx);
    }
}
