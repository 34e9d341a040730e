package cz.sollania.portaro.user.sdi;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;

import java.time.Instant;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Ends an SDI request: it is saved inactive and terminated now, so nothing is sent for it any more (its sendings
 * stay). A request marked not deletable cannot be ended this way.
 */
@RequiredArgsConstructor
public class SdiRequestDeleter implements Deleter<SdiRequest> {

    @NonNull private final Saver<SdiRequest, SdiRequest> sdiRequestSaver;

    @Override
    public void delete(@NonNull SdiRequest request) {
        if (!request.isDeletable()) {
            throw new IllegalStateException("SDI request %s cannot be deleted".formatted(request.getId()));
        }
        sdiRequestSaver.save(new SdiRequest(request.getId(), request.getName(), request.getUser(), request.getDepartment(),
                request.getQuery(), request.getPeriodicity(), request.getCreateDate(), Instant.now(), false, request.isDeletable()));
    }
}
