package cz.sollania.portaro.user.merge;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.user.SourcedUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;

/**
 * Slouci data zdrojoveho uzivatele do ciloveho uzivatele (napr. pri parovani externe overeneho uctu
 * s evidovanym uctem).
 */
public interface UserMerger<CTX> {

    /**
     * @return cilovy uzivatel se sloucenymi daty
     */
    User merge(CTX ctx, UserAuthentication currentAuth, SourcedUser source, User target);

    /**
     * Slouci do ciloveho uzivatele data z prikazu (napr. data osoby od poskytovatele identity).
     *
     * @return cilovy uzivatel se sloucenymi daty
     */
    User merge(CTX ctx, UserAuthentication currentAuth, PersonEditationCommand source, User target);
}
