/*
 * Loads the latest return date among all loans of a document by taking the MAX of the return
 * column over loan rows with that record id.
 */
package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.MAX;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;

/**
 * Kdy byl dokument naposledy vracen (nejnovejsi datum vraceni jeho vypujcek).
 */
@RequiredArgsConstructor
public class SpringDbLastReturnDateLoader implements LastReturnDateLoader {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public Optional<Date> getLastReturnDateOfDocument(UUID documentId) {
        SelectQuery sq = queryFactory.newSelectQuery();
        // MAX is computed in SQL, so one row always comes back; when no matching row has a return
        // date, its value is NULL.
        sq.select(MAX(TC("vypuc2", "dat_vr")));
        sq.from("vypuc2");
        sq.where().eq(TC("vypuc2", "record_id"), documentId);
        Timestamp lastReturnDate = jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Timestamp.class);
        // A NULL aggregate becomes an empty Optional.
        return Optional.ofNullable(lastReturnDate);
    }
}
