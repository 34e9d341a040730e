/*
 * The search runs in two steps driven by the base class. fillQuery adds the table, the optional
 * inventory filter and the order, and createResultSetExtractor maps each returned row. fillQuery
 * returns false only when the inventory parameter is present but empty. The validator is fetched
 * once per search and is shared by all rows of that page.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.database.RangePagingResultSetExtractor;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import org.jspecify.annotations.Nullable;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.search.AbstractSpringDbSearchLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.List;

import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapperResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Loads inventory captures from revi_capture, optionally limited to given inventories, and turns
 * each row into a Capture through the converter; an identifier which is a valid bar code of the
 * validator is taken by its core.
 */
public class SpringDbCaptureSearchLoader extends AbstractSpringDbSearchLoader<MapBackedParams, Capture, RangePaging> {

    private final Converter<CaptureEntity, Capture> captureDtoConverter;
    private final Provider<BarCodeValidator> barCodeValidatorProvider;

    public SpringDbCaptureSearchLoader(final NamedParameterJdbcOperations jdbcTemplate, final QueryFactory queryFactory, Converter<CaptureEntity, Capture> captureDtoConverter, Provider<BarCodeValidator> barCodeValidatorProvider) {
        super(jdbcTemplate, queryFactory);
        this.captureDtoConverter = captureDtoConverter;
        this.barCodeValidatorProvider = barCodeValidatorProvider;
    }

    @Override
    protected ResultSetExtractor<Chunk<Capture, RangePaging>> createResultSetExtractor(SelectQuery sq, MapBackedParams p, RangePaging paging, Sorting sorting) {
        BarCodeValidator barCodeValidator = barCodeValidatorProvider.get();
        return new RangePagingResultSetExtractor<>((@javax.annotation.Nonnull final ResultSet rs, final int rowNum) ->
        {
            // getInt reads SQL NULL as 0, so these ids and typ_zadani are never null but may be 0.
            Integer catchId = rs.getInt("id_revi_capture");
            Integer inventoryId = rs.getInt("fk_revi");
            // a scanned bar code counts by its core (e.g. without its check digit), as the exemplars keep their bar codes
            String identifier = barCodeValidator.trimIfValidOrLetAsIs(rs.getString("kod"));
            // Read through DbUtils rather than getInt, so that SQL NULL need not turn into 0.
            Integer exemplarId = DbUtils.getInteger(rs, "cis_ex");
            // A missing, zero or negative count becomes 1, so a row with pocet NULL gives quantity
            // 1 and a row with pocet 3 stays 3.
            Integer quantity = NumberUtil.defaultIfNegativeOrZero(rs.getInt("pocet"), 1);
            Integer catchWayId = rs.getInt("typ_zadani");

            CaptureEntity dto = new CaptureEntity(catchId, inventoryId, identifier, exemplarId, quantity, catchWayId);
            // The entity only carries the row's values; the Capture returned is whatever the
            // converter builds from them.
            return captureDtoConverter.convert(dto);
        }, paging);
    }

    @Override
    protected boolean fillQuery(boolean count, final SelectQuery sq, MapBackedParams p, @Nullable SortingItem customSorting) {

        sq.from("revi_capture");

        // A present but empty inventory list means no capture can match, so the method returns
        // false instead of building an IN with no values.
        if (p.has(InventoryConstants.SearchParams.INVENTORY)) {
            if (!p.hasLength(InventoryConstants.SearchParams.INVENTORY)) {
                return false;
            }
            sq.where().and().in("fk_revi", (Collection) p.get(InventoryConstants.SearchParams.INVENTORY));
        }

        // Count queries skip ordering, while page queries sort by id so that pages follow a fixed
        // order.
        if (!count) {
            sq.orderBy().addAsc("id_revi_capture");
        }

        return true;
    }

}
