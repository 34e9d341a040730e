package cz.sollania.portaro.user.locale;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import java.util.Locale;

import lombok.NonNull;

/**
 * Jazyk, ve kterém se uživateli píše (maily, formuláře); bez vlastní volby jazyk oddělení.
 */
public interface UserLocaleResolver {

    @NonNull
    Locale resolveLocale(@NonNull BasicUser user, @NonNull Department ctx);
}
