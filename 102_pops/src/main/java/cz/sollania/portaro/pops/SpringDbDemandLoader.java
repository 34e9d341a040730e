/*
 * Loads tender demands from the pops_poptavky table and can attach each demand's offers. SQL is
 * built with QueryFactory, each row is mapped to a DemandEntity by this class's own mapRow, and
 * the entity list is turned into Demand objects by the injected converter. The three public
 * getters all call load, passing flags that choose all offers, one supplier's offers, or no
 * offers. load queries the demands, collects their ids, fetches matching offers through
 * OfferLoader, and hands each demand only the offers whose demand id equals its own.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.beans.ConstructorProperties;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.lang.Nullable;

import static cz.sollania.portaro.commons.db.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;
import static cz.sollania.portaro.commons.db.QueryUtils.WHOLE;

/**
 * The class is its own RowMapper, so every query passes this as the mapper and all rows go through
 * mapRow.
 */
@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"jdbcTemplate", "queryFactory", "offerLoader", "entitiesToDemandsConverter"})))
public class SpringDbDemandLoader implements DemandLoader, RowMapper<DemandEntity> {

    private final @NonNull NamedParameterJdbcOperations jdbcTemplate;
    private final @NonNull QueryFactory queryFactory;
    private final @NonNull OfferLoader offerLoader;
    // The converter works on whole lists, so single rows are sent through it with
    // ListUtil.convertSingle.
    private final @NonNull Converter<List<? extends DemandEntity>, List<Demand>> entitiesToDemandsConverter;

    @Override
    public Demand getById(@NonNull String id) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from("pops_poptavky");
        sq.where().eq("id_poptavky", id);
        DemandEntity entity = DataUtils.requireSingle(jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this), DemandEntity.class, id);
        return ListUtil.convertSingle(entity, entitiesToDemandsConverter);
    }

    @Override
    public List<Demand> getAllWithAllOffers(int tenderId) {
        // Only withAllOffers is true, so the supplier id is never read.
        return load(tenderId, true, false, null);
    }

    @Override
    public List<Demand> getAllByTenderWithSupplierOffers(int tenderId, UUID supplierInstitutionAuthorityId) {
        return load(tenderId, false, true, supplierInstitutionAuthorityId);
    }

    @Override
    public List<Demand> getAllByTenderWithoutOffers(int tenderId) {
        return load(tenderId, false, false, null);
    }

    // withAllOffers is checked first, so if both flags are true, every supplier's offers are
    // loaded and the supplier id is ignored.
    public List<Demand> load(int tenderId, boolean withAllOffers, boolean withSupplierOffers, @Nullable UUID supplierInstitutionAuthorityId) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(WHOLE("pops_poptavky"));
        sq.from("pops_poptavky");
        // The record join only supplies record.name for ordering. The select is limited to
        // pops_poptavky columns, so mapRow sees only demand columns.
        sq.joins().add("record", COLSEQ(TC("pops_poptavky", "record_id"), TC("record", "id")));
        sq.where().eq("fk_rizeni", tenderId);
        sq.orderBy().addAsc(TC("record", "name"));
        // The meter is started once and never restarted, so the offers log line reports time since
        // the demand query began, including demand loading and conversion.
        TimeMeter tm = TimeMeter.start();
        List<DemandEntity> demandEntities = Objects.requireNonNull(jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this));
        log.info("Demands of tender {} load took {}", tenderId, tm.elapsedTimeString());
        List<Demand> demands = Objects.requireNonNull(entitiesToDemandsConverter.convert(demandEntities));

        // The ids keep the demands' name order and are the only input the offer loader gets.
        List<String> demandIds = ListUtil.getListOfIds(demands);

        List<? extends Offer> offersOfTheseDemands;
        // The second timing line is logged only when an offer query may have run.
        boolean toLog = false;
        if (withAllOffers) {
            offersOfTheseDemands = offerLoader.getAllByDemands(demandIds);
            toLog = true;
        } else if (withSupplierOffers) {
            // A supplier representing no company (no authority id) has no offers; the offer loader
            // would take a null id as no supplier filter and give every supplier's offers.
            offersOfTheseDemands = supplierInstitutionAuthorityId == null ? List.of() : offerLoader.getAllByDemandsAndSupplierCompany(demandIds, supplierInstitutionAuthorityId);
            toLog = true;
        } else {
            offersOfTheseDemands = List.of();
        }
        if (toLog) {
            log.info("Offers of tender {} load took {}", tenderId, tm.elapsedTimeString());
        }

        // Each demand scans the whole offer list, so the cost is demands times offers; with 3
        // demands and 10 offers that is 30 comparisons.
        demands.forEach(demand -> {
            List<Offer> offersOfThisDemand = ListUtil.filter(
                    offersOfTheseDemands,
                    offer -> offer.getDemandId().equals(demand.getId()));
            demand.setOffers(offersOfThisDemand);
        });
        return demands;
    }

    @Override
    public DemandEntity mapRow(ResultSet rs, int rowNum) throws SQLException {
        // The demand id is read without a not-null helper, unlike the other required columns.
        String id = rs.getString("id_poptavky");
        Integer tenderId = DbUtils.getIntegerNotNull(rs,"fk_rizeni");
        UUID recordId = DbUtils.uuidNotNull(rs, "record_id");
        // fk_vol may be NULL, so the volume id can be null in the entity.
        Integer volumeId = DbUtils.getInteger(rs, "fk_vol");
        Integer desiredQuantity = DbUtils.getIntegerNotNull(rs, "poc_obj");
        @NonNull BigDecimal minEstPriceCzk = DbUtils.bigDecimalNotNull(rs, "cena_kc");
        @NonNull BigDecimal maxEstPriceCzk = DbUtils.bigDecimalNotNull(rs, "cena_kc_max");
        // A demand without its own deadline (SQL NULL) takes the tender's default.
        Integer daysToSupply = DbUtils.getInteger(rs, "urg_lhuta");
        Integer electronicForm = DbUtils.getIntegerNotNull(rs, "typ_dodani");
        return new DemandEntity(id, tenderId, recordId, volumeId, desiredQuantity, minEstPriceCzk, maxEstPriceCzk, daysToSupply, electronicForm);
    }

}
