/*
 * Builds facet types from def_rez rows over JDBC. The superclass is given the table and its id,
 * name and order columns, and it calls createObject for each row. Unlike
 * FacetTypeFromEntityConverter, definition type and scope come from the static CODEBOOKs of
 * FacetDefinitionType and FacetScope. Sorting and datatype still go through injected loaders.
 */
package cz.sollania.portaro.search.facet;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.database.SpringDbLabeledIdentifiableLoader;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.search.SearchConstants;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.NonNull;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.util.ObjectUtil.firstNotNull;
import static cz.sollania.portaro.commons.util.StringUtil.notEmptyString;

/**
 * Reads facet types from def_rez, keyed by id_rez, labeled by nazev and ordered by poradi. A null
 * "typ" or "mnozina" reads as 0 (LIST, DOCUMENTS); a null datatype is FACET_VALUE.
 */
public class SpringDbFacetTypeLoader extends SpringDbLabeledIdentifiableLoader<FacetType, Integer> {

    @NonNull private final ByIdLoadable<SortingItem, String> facetTypeSortingLoader;
    @NonNull private final ByIdLoadable<ScalarDatatype, String> scalarDatatypeLoader;

    public SpringDbFacetTypeLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate,
                                   @NonNull QueryFactory queryFactory,
                                   @NonNull ByIdLoadable<SortingItem, String> facetTypeSortingLoader,
                                   @NonNull ByIdLoadable<ScalarDatatype, String> scalarDatatypeLoader) {
        // The column names passed here must match the def_rez columns that createObject reads from
        // the same row.
        super(jdbcTemplate, queryFactory, "def_rez", "id_rez", "nazev", "poradi");
        this.facetTypeSortingLoader = facetTypeSortingLoader;
        this.scalarDatatypeLoader = scalarDatatypeLoader;
    }

    /**
     * Receives the row's id and name as parameters and reads the other columns from rs. The order
     * is read again from poradi with DbUtils.getIntegerNotNull.
     */
    @Override
    protected FacetType createObject(Integer id, String name, ResultSet rs) throws SQLException {
        // rs.getBoolean returns false for SQL NULL, so a null exemp or indexovat reads as false.
        // rs.getString returns null, so a null razeni reaches the sorting loader as null. The
        // datatype fallback matches FacetTypeFromEntityConverter, so both read paths give the same
        // datatype for a null column.
        return new FacetType(
                id,
                name,
                DbUtils.getIntegerNotNull(rs, "poradi"),
                notEmptyString(rs.getString("definice")),
                FacetDefinitionType.CODEBOOK.getById(rs.getInt("typ")),
                rs.getBoolean("exemp"),
                rs.getBoolean("indexovat"),
                facetTypeSortingLoader.getById(rs.getString("razeni")),
                FacetScope.CODEBOOK.getById(rs.getInt("mnozina")),
                scalarDatatypeLoader.getById(firstNotNull(rs.getString("datatype"), SearchConstants.Datatype.FACET_VALUE.getName()))
        );
    }

}
