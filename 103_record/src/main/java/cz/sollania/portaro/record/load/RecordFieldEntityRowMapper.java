/*
 * Builds a RecordFieldEntity from one JDBC result-set row by reading every record_field column
 * into a local and then passing them all to the entity's all-args constructor. Required columns go
 * through the NotNull helpers, and optional ones go through the OrNull helpers or plain ResultSet
 * getters. The two range columns need the injected DbObjectExtractor because they are custom types
 * on the entity side.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.database.DbObjectExtractor;

import java.beans.ConstructorProperties;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDate;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.jdbc.core.RowMapper;

import static cz.sollania.portaro.commons.util.StringUtil.requireNullableNotBlank;
import static cz.sollania.portaro.database.DbUtils.bigDecimalOrNull;
import static cz.sollania.portaro.database.DbUtils.getBoolean;
import static cz.sollania.portaro.database.DbUtils.getInteger;
import static cz.sollania.portaro.database.DbUtils.getIntegerNotNull;
import static cz.sollania.portaro.database.DbUtils.getLocalDateOrNull;
import static cz.sollania.portaro.database.DbUtils.getStringNotNullNotBlank;
import static cz.sollania.portaro.database.DbUtils.instantNotNull;
import static cz.sollania.portaro.database.DbUtils.instantOrNull;
import static cz.sollania.portaro.database.DbUtils.uuidNotNull;
import static cz.sollania.portaro.database.DbUtils.uuidOrNull;
import static lombok.AccessLevel.PRIVATE;

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties("dbObjectExtractor")))
@FieldDefaults(makeFinal = true, level = PRIVATE)
public class RecordFieldEntityRowMapper implements RowMapper<RecordFieldEntity> {

    @NonNull
    DbObjectExtractor dbObjectExtractor;

    @Override
    public RecordFieldEntity mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
        UUID id = uuidNotNull(rs, "id");
        UUID recordId = uuidNotNull(rs, "record_id");
        String fieldCode = getStringNotNullNotBlank(rs, "field_code");
        Integer fieldIndex = getIntegerNotNull(rs, "field_index");
        // The raw database subfield code is stored as-is; conversion to the public code happens
        // later in RecordFieldEntity.subfieldCode().
        String subfieldCode = requireNullableNotBlank(rs.getString("subfield_code"));
        Integer subfieldIndex = getInteger(rs, "subfield_index");
        // Text, problem and suffix are read without blank checks, so empty strings pass through
        // unchanged.
        String textValue = rs.getString("text_value");
        String problem = rs.getString("problem");
        String textSuffix = rs.getString("text_suffix");
        UUID targetRecordId = uuidOrNull(rs, "target_record_id");
        Instant lastModificationDate = instantNotNull(rs, "last_modification_date");
        Instant lastProcessDate = instantOrNull(rs, "last_process_date");
        String largeTextValue = rs.getString("large_text_value");
        BigDecimal numericValue = bigDecimalOrNull(rs, "numeric_value");
        LocalDate dateValue = getLocalDateOrNull(rs, "date_value");
        Instant datetimeValue = instantOrNull(rs, "datetime_value");
        // Range columns are delegated to the extractor rather than handled by DbUtils, matching
        // the custom Hibernate types declared on the entity.
        DateRange dateRangeValue = dbObjectExtractor.getDateRangeNullable(rs, "daterange_value");
        DatetimeRange datetimeRangeValue = dbObjectExtractor
                .getTimezonedDatetimeRangeNullable(rs, "datetimerange_value");
        Boolean booleanValue = getBoolean(rs, "boolean_value");
        // JDBC getBoolean returns false for SQL NULL, matching the primitive cacheValid field.
        boolean cacheValid = rs.getBoolean("cache_valid");
        UUID originRecordId = uuidOrNull(rs, "origin_record_id");

        // Arguments are positional and must follow the entity's @ConstructorProperties order.
        // Swapping two same-typed neighbours, such as textValue and problem, would compile but
        // silently store values in the wrong fields.
        return new RecordFieldEntity(id, recordId, fieldCode, fieldIndex, subfieldCode, subfieldIndex, textValue,
                problem, targetRecordId, textSuffix, lastModificationDate, lastProcessDate, largeTextValue, numericValue,
                dateValue, datetimeValue, dateRangeValue, datetimeRangeValue, booleanValue, cacheValid, originRecordId);
    }

}
