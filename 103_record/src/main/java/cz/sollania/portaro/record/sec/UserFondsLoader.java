/*
 * Contract for loading the fonds tied to a given user, used as the source of editable fonds.
 */
package cz.sollania.portaro.record.sec;

import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

/**
 * Načítá fondy pro předaného uživatele.
 */
public interface UserFondsLoader {

	List<Fond> getAllByUser(BasicUser user);

}
