/*
 * Soft-deletes a user's reader accounts with one UPDATE built through the query factory and run
 * through named-parameter JDBC; the uzivatele row itself is not touched.
 */
package cz.sollania.portaro.user.deletion;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.UpdateQuery;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Marks the reader account of the user deleted (ctenari.je_povol = false); loaders leave such
 * readers out unless deleted ones are asked for.
 */
@RequiredArgsConstructor
public class ReaderSoftDeleter implements Deleter<ReaderSoftDeletionCommand> {

    public static final String TABLE = "ctenari";
    public static final String FK_UZIV = "fk_uziv";
    public static final String JE_POVOL = "je_povol";

    @NonNull private final QueryFactory queryFactory;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;

    @Override
    public void delete(@NonNull ReaderSoftDeletionCommand command) {
        UpdateQuery uq = queryFactory.newUpdateQuery();
        uq.update(TABLE);
        uq.set().add(JE_POVOL, false);
        // Matches by user id, so every ctenari row of that user is switched off; a user without
        // one updates no rows and raises no error, as the returned count is ignored.
        uq.where().eq(FK_UZIV, command.user().getId());
        jdbcTemplate.update(uq.getSql(), uq.getParamMap());
    }
}
