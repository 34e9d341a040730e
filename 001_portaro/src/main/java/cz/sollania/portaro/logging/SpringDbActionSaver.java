/*
 * Writes each action as one row of opac_log_akce. The row is built as a generated insert query and
 * run with named parameters.
 */
package cz.sollania.portaro.logging;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sql.generator.InsertQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@AllArgsConstructor
public class SpringDbActionSaver implements ActionSaver {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @Override
    public void logAction(final Action action) {
        final InsertQuery iq = queryFactory.newInsertQuery();
        iq.insert("opac_log_akce");
        iq.values().add("typ", action.getType());
        iq.values().add("podtyp", action.getSubtype());
        // The subject is cut to at most 2000 characters before insert, so an oversized subject
        // does not reach the column at full length.
        iq.values().add("predmet",  StringUtil.limitCharsWithoutTrimWithoutEllipsis(action.getSubject(), 2000, true));
        // This column ties the row to the client session that produced the action.
        iq.values().add("fk_opac_log_sessions", action.getSessionId());
        // The timestamp cas comes from addNow at insert time, not from the action object.
        iq.values().addNow("cas");
        jdbcTemplate.update(iq.getSql(), iq.getParamMap());
    }
}
