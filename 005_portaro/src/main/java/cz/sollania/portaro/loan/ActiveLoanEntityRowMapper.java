/*
 * Turns one result row into an ActiveLoanEntity by reading columns through the public name
 * constants, so the query must select them under exactly these names. Nullable columns are read
 * with getObject or getTimestamp, so SQL NULL stays null. The getInt and getBoolean calls turn
 * NULL into 0 or false.
 */
package cz.sollania.portaro.loan;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.RowMapper;

/**
 * Mapuje radek vybrany {@link SpringDbAllByIdsLoanLoader}em.
 */
public class ActiveLoanEntityRowMapper implements RowMapper<ActiveLoanEntity> {

    public static final String ID = "id_vypuc";
    public static final String RECORD_ID = "record_id";
    public static final String EXEMPLAR_ID = "fk_ex";
    public static final String READER_ID = "fk_uziv_cten";
    public static final String DEPARTMENT_ID = "fk_pujc";
    public static final String SHIPMENT_ITEM_ID = "shipment_item_id";
    public static final String CIS_REZE = "cis_reze";
    public static final String LEND_DATE = "dat_vyp";
    public static final String END_DATE = "dat_prol";
    public static final String RETURN_DATE = "dat_vr";
    public static final String RENEWALS_COUNT = "pocet_prol";
    /**
     * The record documentation places these values in other tables (upominky, vypuc_timeslot), so
     * the select has to provide them as computed columns with these aliases.
     */
    public static final String OVERDUE_NOTICES_COUNT = "overdue_notices_count";
    public static final String TIMESLOTTED = "timeslotted";

    @Override
    public ActiveLoanEntity mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
        return new ActiveLoanEntity(
                rs.getInt(ID),
                rs.getObject(RECORD_ID, UUID.class),
                (Integer) rs.getObject(EXEMPLAR_ID),
                rs.getInt(READER_ID),
                (Integer) rs.getObject(DEPARTMENT_ID),
                rs.getInt(CIS_REZE),
                toInstant(rs.getTimestamp(LEND_DATE)),
                toInstant(rs.getTimestamp(END_DATE)),
                toInstant(rs.getTimestamp(RETURN_DATE)),
                rs.getInt(RENEWALS_COUNT),
                rs.getInt(OVERDUE_NOTICES_COUNT),
                rs.getBoolean(TIMESLOTTED)
        );
    }

    /**
     * This keeps a missing date as null instead of calling toInstant on null.
     */
    private static @Nullable Instant toInstant(@Nullable Timestamp timestamp) {
        return timestamp == null ? null : timestamp.toInstant();
    }
}
