/*
 * Loads supplier offers from the pops_nabidky table, mapping each row to an OfferEntity in mapRow
 * and turning entity lists into Offer lists with the injected converter. Offers can be found by
 * id, by tender through a demand-id prefix, or by a list of demand ids. The by-demand path hands
 * the ids to DataUtils.loadInChunksWithSortingById in batches of up to 100 and queries each batch
 * separately. A null supplier id means no supplier filter on both list queries.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.beans.ConstructorProperties;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.lang.Nullable;

@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"jdbcTemplate", "queryFactory", "entitiesToOffersConverter"})))
public class SpringDbOfferLoader implements OfferLoader, RowMapper<OfferEntity> {

    private final @NonNull NamedParameterJdbcOperations jdbcTemplate;
    private final @NonNull QueryFactory queryFactory;
    private final @NonNull Converter<List<? extends OfferEntity>, List<Offer>> entitiesToOffersConverter;

    @Override
    public Offer getById(@NonNull Integer id) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from("pops_nabidky");
        sq.where().eq("id_nabidky", id);
        // Offer.class, not OfferEntity.class, is passed to requireSingle along with the id.
        OfferEntity entity = DataUtils.requireSingle(jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this), Offer.class, id);
        return ListUtil.convertSingle(entity, entitiesToOffersConverter);
    }

    @Override
    public List<? extends Offer> getAllByTenderAndSupplierCompany(Tender tender, @Nullable UUID supplierRecordId, boolean includeDeleted) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from("pops_nabidky");
        // Demand ids start with the tender id and an underscore. For tender 42 the prefix "42_"
        // matches "42_7" but not "420_7".
        sq.where().startsWith("fk_poptavky", tender.getId() + "_");
        if (supplierRecordId != null) {
            sq.where().and().eq("supplier_record_id", supplierRecordId);
        }
        // Deleted offers are those with a cas_smazani value. Without includeDeleted, only rows
        // where it is NULL are kept.
        if (!includeDeleted) {
            sq.where().and().isNull("cas_smazani");
        }
        List<OfferEntity> entities = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
        return entitiesToOffersConverter.convert(entities);
    }

    @Override
    public List<? extends Offer> getAllByDemands(List<String> demandIds) {
        return getAllByDemandsAndSupplierCompany(demandIds, null);
    }

    @Override
    public List<? extends Offer> getAllByDemandsAndSupplierCompany(List<String> demandIds, @Nullable UUID supplierRecordId) {
        // A null or empty id list returns an empty list without touching the database.
        if (ListUtil.isNullOrEmpty(demandIds)) {
            return List.of();
        }
        // Batches hold up to 100 demand ids. Offer::getDemandId is the key used to order the
        // combined result.
        return DataUtils.loadInChunksWithSortingById(
                demandIds,
                100,
                demandIdsBatch -> partialQueryAllByDemandsAndSupplierCompany(demandIdsBatch, supplierRecordId),
                Offer::getDemandId
        );
    }

    private List<? extends Offer> partialQueryAllByDemandsAndSupplierCompany(List<String> demandIds, @Nullable UUID supplierRecordId) {
        // An empty batch returns early, so an IN clause with no values is never built.
        if (demandIds.isEmpty()) {
            return List.of();
        }
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from("pops_nabidky");
        // The by-demand queries always leave out deleted offers; only the tender query has an
        // includeDeleted switch.
        sq.where().in("fk_poptavky", demandIds).and().isNull("cas_smazani");
        if (supplierRecordId != null) {
            sq.where().and().eq("supplier_record_id", supplierRecordId);
        }
        List<OfferEntity> entities = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
        List<Offer> offers = entitiesToOffersConverter.convert(entities);
        // The offers are ordered by where their demand id appears in the batch list.
        return ListUtil.filterAndSortByRule(offers, demandIds, Offer::getDemandId);
    }

    @Override
    public OfferEntity mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
        @NonNull Integer id = DbUtils.getIntegerNotNull(rs, "id_nabidky");
        @NonNull String demandId = DbUtils.getStringNotNull(rs,"fk_poptavky");
        @NonNull Integer representerUserId = DbUtils.getIntegerNotNull(rs,"fk_uziv");
        @NonNull UUID supplierRecordId = DbUtils.uuidNotNull(rs, "supplier_record_id");
        @NonNull Integer quantity = DbUtils.getIntegerNotNull(rs, "poc_dodatelnych");
        @NonNull BigDecimal priceAmount = DbUtils.bigDecimalNotNull(rs, "cena_jedn");
        @NonNull Instant creationDate = DbUtils.instantNotNull(rs, "cas");
        Instant deleteDate = DbUtils.instantOrNull(rs, "cas_smazani");
        String note = rs.getString("poznamka");
        Integer deletedByUserId = DbUtils.getInteger(rs, "fk_uziv_smaz");
        // The constructor takes deletedByUserId before deleteDate, which is the reverse of the
        // order they are read in.
        return new OfferEntity(id, demandId, representerUserId, supplierRecordId, quantity, priceAmount, creationDate, deletedByUserId, deleteDate, note);
    }

}
