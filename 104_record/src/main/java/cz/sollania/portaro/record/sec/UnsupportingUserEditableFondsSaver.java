/*
 * Saver that rejects every call by throwing UnsupportedOperationException, so no editable fonds
 * can be stored through it.
 */
package cz.sollania.portaro.record.sec;

import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

public class UnsupportingUserEditableFondsSaver implements UserEditableFondsSaver {

    @Override
    public void save(BasicUser user, List<Fond> fonds) {
        throw new UnsupportedOperationException("User editable fonds saving is not supported yet");
    }
}
