package cz.sollania.portaro.user.sdi;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;

import java.time.Instant;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Ends an SDI request: it is saved inactive and terminated now, so nothing is sent for it any more, and its row is
 * marked not existing (je_exist false), so the loader leaves it out (its sendings stay). A request marked not
 * deletable cannot be ended this way.
 */
@RequiredArgsConstructor
public class SdiRequestDeleter implements Deleter<SdiRequest> {

    @NonNull private final Saver<SdiRequest, SdiRequest> sdiRequestSaver;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;

    @Override
    public void delete(@NonNull SdiRequest request) {
        if (!request.isDeletable()) {
            throw new IllegalStateException("SDI request %s cannot be deleted".formatted(request.getId()));
        }
        sdiRequestSaver.save(new SdiRequest(request.getId(), request.getName(), request.getUser(), request.getDepartment(),
                request.getQuery(), request.getPeriodicity(), request.getCreateDate(), Instant.now(), false, request.isDeletable()));
        jdbcTemplate.update("update opac_sdi set je_exist = false where id_opac_sdi = :id", Map.of("id", request.getId()));
    }
}
