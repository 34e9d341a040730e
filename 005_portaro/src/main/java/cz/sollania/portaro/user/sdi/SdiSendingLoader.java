/*
 * Reads the sendings of SDI requests, newest first.
 */
package cz.sollania.portaro.user.sdi;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

public interface SdiSendingLoader extends ByIdLoadable<SdiSending, Integer> {

    /**
     * Sendings of the request, the newest first.
     */
    List<SdiSending> getAllByRequest(@NonNull SdiRequest request);

    /**
     * This is correct only because getAllByRequest returns the newest first. It is empty when the
     * request was never sent.
     */
    default Optional<SdiSending> getLastByRequest(@NonNull SdiRequest request) {
        return getAllByRequest(request).stream().findFirst();
    }
}
