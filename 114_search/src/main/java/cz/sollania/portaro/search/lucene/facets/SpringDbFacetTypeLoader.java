/*
 * Reads FacetType rows from def_rez through the shared labeled-identifiable loader base. For each
 * row the base supplies the id and name and calls createObject, which reads the remaining columns.
 * Definition type and scope are resolved by integer id through their codebooks, and sorting by its
 * string id through the injected loader.
 */
package cz.sollania.portaro.search.lucene.facets;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.database.SpringDbLabeledIdentifiableLoader;
import cz.sollania.portaro.search.facet.FacetDefinitionType;
import cz.sollania.portaro.search.facet.FacetScope;
import cz.sollania.portaro.search.sorting.Sorting;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.NonNull;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.util.ObjectUtil.firstNotNull;
import static cz.sollania.portaro.commons.util.StringUtil.notEmptyString;

public class SpringDbFacetTypeLoader extends SpringDbLabeledIdentifiableLoader<FacetType, Integer> {

    /**
     * Resolves the string stored in the razeni column to a Sorting.
     */
    @NonNull private final ByIdLoadable<Sorting, String> facetTypeSortingLoader;

    public SpringDbFacetTypeLoader(
            NamedParameterJdbcOperations jdbcTemplate,
            QueryFactory queryFactory,
            @NonNull ByIdLoadable<Sorting, String> facetTypeSortingLoader) {
        // Gives the base the table, id column, name column and order column.
        super(jdbcTemplate, queryFactory, "def_rez", "id_rez", "nazev", "poradi");
        this.facetTypeSortingLoader = facetTypeSortingLoader;
    }

    @Override
    protected FacetType createObject(Integer id, String name, ResultSet rs) throws SQLException {
        // JDBC getInt returns 0 for SQL NULL, so a NULL typ resolves to LIST, and getBoolean turns
        // NULL exemp or indexovat into false. A null datatype column falls back to the FACET_VALUE
        // datatype name.
        return new FacetType(
                id,
                name,
                DbUtils.getIntegerNotNull(rs, "poradi"),
                notEmptyString(rs.getString("definice")),
                FacetDefinitionType.CODEBOOK.getById(rs.getInt("typ")),
                rs.getBoolean("exemp"),
                rs.getBoolean("indexovat"),
                facetTypeSortingLoader.getById(rs.getString("razeni")), // String to Sorting
                FacetScope.CODEBOOK.getById(rs.getInt("mnozina")),
                firstNotNull(rs.getString("datatype"), CoreConstants.Datatype.FACET_VALUE.getName())
        );
    }

}
