package cz.sollania.portaro.user.sdi;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.NonNull;

/**
 * Loads SDI requests (saved queries whose new results are mailed to their users).
 */
public interface SdiRequestLoader extends ByIdLoadable<SdiRequest, Integer> {

    List<SdiRequest> getAll();

    List<SdiRequest> getAllByUser(@NonNull BasicUser user);

    /**
     * Active requests, not terminated before the present moment.
     */
    List<SdiRequest> getAllActive();
}
