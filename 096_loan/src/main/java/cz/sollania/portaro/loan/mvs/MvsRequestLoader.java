/*
 * Read side of interlibrary loan requests. Each query returns one page selected by a Range, with a
 * matching Size method giving the total count for paging.
 */
package cz.sollania.portaro.loan.mvs;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.user.User;

import java.util.List;

/**
 * Nacita data do datove entity {@link MvsRequest}.
 */

public interface MvsRequestLoader {

    /**
     * The requests made by one user. getAllByUserSize returns the full count to go with these
     * pages.
     */
    List<MvsRequest> getAllByUser(
            User user, Range range);

    int getAllByUserSize(User user);

    List<MvsRequest> getAllActiveByLibrary(User library, Range range);

    int getAllActiveByLibrarySize(User library);

    List<MvsRequest> getAllPassiveByLibrary(User library, Range range);

    int getAllPassiveByLibrarySize(User library);
}
