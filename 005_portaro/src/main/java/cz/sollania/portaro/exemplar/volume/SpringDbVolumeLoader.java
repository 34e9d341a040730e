/*
 * The loader is also its own row mapper: each query selects every column of the volume table and
 * passes this object to map the rows. getById hands the row list to DataUtils.requireSingle with
 * the id. getAllByIds uses an IN condition, with no ordering and deleted volumes included.
 * getByDocumentId excludes soft-deleted volumes and orders by year, then id, both descending. The
 * public column constants are reused by VolumeEntity.
 */
package cz.sollania.portaro.exemplar.volume;

import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Loads volumes from table volume.
 */
@RequiredArgsConstructor
public class SpringDbVolumeLoader implements VolumeLoader, RowMapper<Volume> {

    public static final String TABLE = "volume";
    public static final String ID_VOL = "id_vol";
    public static final String RECORD_ID = "record_id";
    public static final String CISLO_VOL = "cislo_vol";
    public static final String ROK = "rok";
    public static final String POCET_CISEL = "pocet_cisel";
    public static final String POPIS = "popis";
    public static final String PERIODICITA = "periodicita";
    public static final String NASOBEK_PERIODICITY = "nasobek_periodicity";
    public static final String DATUM = "datum";
    public static final String VYRAZEN = "vyrazen";
    public static final String DATUM_SMAZANI = "datum_smazani";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public Volume getById(@NonNull Integer id) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select().from(TABLE);
        sq.where().eq(ID_VOL, id);
        return DataUtils.requireSingle(jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this), Volume.class, id);
    }

    @Override
    public List<Volume> getAllByIds(@NonNull List<Integer> ids) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select().from(TABLE);
        // Unlike getByDocumentId, volumes with a deletion date are returned too, and rows come in
        // no defined order.
        sq.where().in(ID_VOL, ids);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
    }

    @Override
    public List<Volume> getByDocumentId(@NonNull UUID recordId) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select().from(TABLE);
        // Only rows without a deletion date are selected, so soft-deleted volumes never appear in
        // a record's list.
        sq.where().eq(RECORD_ID, recordId).and().isNull(DATUM_SMAZANI);
        // Ties within the same year are broken by the higher id first.
        sq.orderBy().addDesc(ROK).addDesc(ID_VOL);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
    }

    @Override
    public Volume mapRow(ResultSet rs, int rowNum) throws SQLException {
        BasicVolume volume = new BasicVolume();
        // getInt would give 0 for NULL, which is acceptable only because id_vol is the key and
        // always set.
        volume.setId(rs.getInt(ID_VOL));
        volume.setRecordId(rs.getObject(RECORD_ID, UUID.class));
        volume.setVolumeNumber(rs.getString(CISLO_VOL));
        volume.setYear(rs.getString(ROK));
        volume.setIssueQuantity(DbUtils.getInteger(rs, POCET_CISEL));
        volume.setDescription(rs.getString(POPIS));
        Integer periodicity = DbUtils.getInteger(rs, PERIODICITA);
        // The stored number is looked up in the enum's codebook, e.g. 2 gives WEEK, and a NULL
        // column stays null.
        volume.setPeriodicity(periodicity == null ? null : VolumePeriodicity.CODEBOOK.getById(periodicity));
        volume.setPeriodicityMultiplier(DbUtils.getInteger(rs, NASOBEK_PERIODICITY));
        // Timestamps become Instants, and NULL stays null instead of failing in toInstant.
        Timestamp date = rs.getTimestamp(DATUM);
        volume.setDate(date == null ? null : date.toInstant());
        // getBoolean reads a NULL vyrazen as false.
        volume.setDiscarded(rs.getBoolean(VYRAZEN));
        Timestamp deleted = rs.getTimestamp(DATUM_SMAZANI);
        // A non-null value here is what marks the volume as soft-deleted.
        volume.setDeleted(deleted == null ? null : deleted.toInstant());
        return volume;
    }
}
