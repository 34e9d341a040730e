/*
 * Reads every shelf map with a single query on each call, building one RegalMap per row.
 */
package cz.sollania.portaro.exemplar.regal;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Loads all shelf maps from opac_mapa_regalu, ordered by id.
 */
@RequiredArgsConstructor
public class SpringDbRegalMapLoader implements AllValuesProvider<RegalMap> {

    /**
     * The table and column names are public constants.
     */
    public static final String TABLE = "opac_mapa_regalu";
    public static final String ID = "id_opac_mapa_regalu";
    public static final String INFORMATION = "informace";
    public static final String MAP = "mapa";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public List<RegalMap> getAll() {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(ID, INFORMATION, MAP).from(TABLE);
        sq.orderBy(ID);
        // getBytes gives null for a NULL image. RegalMap treats null or empty bytes as having no
        // image, so its width and height stay null.
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> new RegalMap(rs.getString(ID), rs.getString(INFORMATION), rs.getBytes(MAP)));
    }
}
