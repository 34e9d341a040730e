/*
 * Loads exemplars for a list of ids in one query built by ExemplarRowMapper.selectExemplars and
 * mapped by the injected row mapper. The results are then reordered to match the order of the
 * given ids.
 */
package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.exemplar.ExemplarRowMapper.ID_EX;

/**
 * Loads kat1_5 rows by ids, in the order of the given ids; unknown ids are left out.
 */
@RequiredArgsConstructor
public class SpringDbExemplarAllByIdsLoader implements AllByIdsLoadable<Exemplar, Integer> {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final RowMapper<Exemplar> exemplarRowMapper;

    @Override
    public List<Exemplar> getAllByIds(@NonNull List<Integer> ids) {
        // An empty id list returns a new mutable list at once, with no IN clause and no query.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        SelectQuery sq = ExemplarRowMapper.selectExemplars(queryFactory.newSelectQuery());
        sq.where().in(ID_EX, ids);
        // Copied into an ArrayList so that the next line can sort it in place.
        List<Exemplar> exemplars = new ArrayList<>(jdbcTemplate.query(sq.getSql(), sq.getParamMap(), exemplarRowMapper));
        // An IN clause keeps no order, so the rows are put back into the order of the ids. For ids
        // [7, 3] the result is exemplar 7 and then exemplar 3, whatever order the database
        // returned.
        exemplars.sort(ComparatorForExplicitIdSorting.forIdentified(ids));
        return exemplars;
    }
}
