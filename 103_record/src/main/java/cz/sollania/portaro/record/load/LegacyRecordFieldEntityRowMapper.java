/*
 * Turns one row of the combined legacy field query into a LegacyRecordFieldEntity. All columns
 * except indik and obsah must be non-null. The two indicator characters are split into separate
 * values, and characters listed as empty indicators become null.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.record.RecordIdentifier;
import cz.sollania.portaro.record.detail.IndicatorType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.jdbc.core.RowMapper;

public class LegacyRecordFieldEntityRowMapper implements RowMapper<LegacyRecordFieldEntity> {
    
    @Override
    public LegacyRecordFieldEntity mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
        Integer id = DbUtils.getIntegerNotNull(rs, "id");
        UUID recordId = DbUtils.uuidNotNull(rs, "record_id");
        String fieldNumberPrefix = DbUtils.getStringNotNull(rs, "field_number_prefix");
        Integer fieldNumber = DbUtils.getIntegerNotNull(rs, "cis_pol");
        Integer fieldIndex = DbUtils.getIntegerNotNull(rs, "poradi_pole");
        // indik and obsah are read with plain getString, so a database null passes through to
        // content. The indicator string, though, is indexed below.
        String indicators = rs.getString("indik");
        String content = rs.getString("obsah");
        Instant lastUpdateDate = DbUtils.instantNotNull(rs, "datcas");
        Integer lastUpdateUserId = DbUtils.getIntegerNotNull(rs, "fk_uziv");
        
        // The first character gives the first indicator and the second character gives the second,
        // so indik must hold at least two characters.
        String ind1 = getInd(indicators, 0);
        String ind2 = getInd(indicators, 1);
        
        return new LegacyRecordFieldEntity(id, RecordIdentifier.of(recordId), fieldNumberPrefix, fieldNumber, fieldIndex, ind1, ind2, content, lastUpdateDate, lastUpdateUserId);
    }

    private static String getInd(String indicators, int index) {
        String valueInDb = String.valueOf(indicators.charAt(index));
        // A character contained in IndicatorType.EMPTY_INDICATORS is stored as null rather than as
        // its literal value.
        return IndicatorType.EMPTY_INDICATORS.contains(valueInDb) ? null : valueInDb;
    }

}
