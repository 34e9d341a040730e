/*
 * Contract for storing the list of fonds that a given user may edit.
 */
package cz.sollania.portaro.record.sec;

import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

public interface UserEditableFondsSaver {

    void save(BasicUser user, List<Fond> fonds);
}
