/*
 * Reads agreements from the pops_potvrzeni table and builds each row as either a button agreement
 * or a file-signing agreement. Every lookup goes through getBy, which always leaves out rows that
 * have a delete_date, adds optional equality filters and puts the newest first. getById then
 * requires exactly one result, while getBySupplierAndTender takes the first. For file-signing rows
 * the mapper also fetches the referenced files through the injected file loader, so each such row
 * costs one or two extra loads.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.file.LoadedIdentifiedFile;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.lang.Nullable;

import static cz.sollania.portaro.commons.db.QueryUtils.TC;
import static cz.sollania.portaro.commons.object.repo.DataUtils.requireSingle;
import static cz.sollania.portaro.database.DbUtils.getIntegerNotNull;
import static cz.sollania.portaro.database.DbUtils.getLong;
import static cz.sollania.portaro.database.DbUtils.getStringNotNull;
import static cz.sollania.portaro.database.DbUtils.instantNotNull;
import static cz.sollania.portaro.database.DbUtils.instantOrNull;
import static cz.sollania.portaro.database.DbUtils.uuidNotNull;

@RequiredArgsConstructor
public class SpringDbAgreementLoader implements AgreementLoader, RowMapper<Agreement> {

    private static final String TABLE = "pops_potvrzeni";

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final ByIdLoadable<LoadedIdentifiedFile, Long> loadedIdentifiedFileLoader;

    @Override
    public Agreement getById(@NonNull String id) throws ItemNotFoundException {
        // Only the id filter is set, so an id whose row has a delete_date matches nothing, and
        // requireSingle reduces the list to the one agreement.
        return requireSingle(getBy(id, null, null), Agreement.class, id);
    }
    
    @Override
    public Optional<Agreement> getBySupplierAndTender(UUID supplierRecordId, int tenderId) {
        // If several live rows match (an agreement downloaded to sign again), the newest is used. A supplier without his
        // authority record has none (getBy would take the null id as no supplier filter).
        return supplierRecordId == null ? Optional.empty() : getBy(null, supplierRecordId, tenderId).stream().findFirst();
    }

    @Override
    public List<Agreement> getBy(@Nullable String id, @Nullable UUID supplierRecordId, @Nullable Integer tenderId) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from(TABLE);
        // The delete_date condition is the base of the where clause, so each optional filter below
        // is joined to it with and().
        sq.where().isNull(TC(TABLE, "delete_date"));
        
        if (id != null) sq.where().and().eq("id_potvrzeni", id);
        if (supplierRecordId != null) sq.where().and().eq(TC(TABLE, "supplier_record_id"), supplierRecordId);
        if (tenderId != null) sq.where().and().eq(TC(TABLE, "fk_rizeni"), tenderId);
        // findFirst in getBySupplierAndTender depends on this ordering; without it, the agreement
        // it picks would depend on the order in which the database returns rows.
        sq.orderBy().addDesc(TC(TABLE, "create_date"));
        
        // The class is its own RowMapper, so every returned row passes through mapRow.
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
    }

    /**
     * Reads the shared columns first, then picks the subtype from the type column.
     */
    @Override
    public Agreement mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
        // base
        @NonNull String id = getStringNotNull(rs, "id_potvrzeni");
        @NonNull Integer tenderId = getIntegerNotNull(rs, "fk_rizeni");
        @NonNull UUID supplierRecordId = uuidNotNull(rs, "supplier_record_id");
        @NonNull Instant createDate = instantNotNull(rs, "create_date");
        Instant confirmDate = instantOrNull(rs, "confirm_date");
        // Rows that come from getBy always have a null delete_date here, because the query filters
        // out the others.
        Instant deleteDate = instantOrNull(rs, "delete_date");
        
        // additional
        @NonNull String type = getStringNotNull(rs, "type");
        
        if (type.equals("button")) {
            return new ButtonAgreement(
                    id,
                    tenderId,
                    supplierRecordId,
                    createDate,
                    confirmDate,
                    deleteDate
            );
        } else if (type.equals("file-signing")) {
            // The original file is fetched right away by the id in fk_fulltext_agreement, so the
            // returned agreement holds loaded files rather than bare ids.
            LoadedIdentifiedFile agreementFile = loadedIdentifiedFileLoader.getById(getLong(rs, "fk_fulltext_agreement"));
            // A null fk_fulltext_signed_agreement, as for an agreement whose signed file has not
            // been uploaded yet, skips the loader and leaves the signed file null.
            LoadedIdentifiedFile signedAgreementFile = Optional.ofNullable(getLong(rs, "fk_fulltext_signed_agreement")).map(loadedIdentifiedFileLoader::getById).orElse(null);

            return new LoadedSignedFileAgreement(
                    id,
                    tenderId,
                    supplierRecordId,
                    createDate,
                    confirmDate,
                    deleteDate,
                    agreementFile,
                    signedAgreementFile
            );
        } else {
            // Any other type value, including a different casing such as "Button", makes the whole
            // query fail instead of skipping the row.
            throw new UnsupportedOperationException("Agreement type %s is not supported".formatted(type));
        }
    }
}
