/*
 * Builds a RecordOperationEntity from the current row of a JDBC result set that carries the
 * record_operation columns. event_id is the only column read with an OrNull helper, which matches
 * the entity's single nullable field, and rowNum is not used.
 */
package cz.sollania.portaro.record.operation;

import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.RowMapper;

import static cz.sollania.portaro.database.DbUtils.getIntegerNotNull;
import static cz.sollania.portaro.database.DbUtils.instantNotNull;
import static cz.sollania.portaro.database.DbUtils.uuidNotNull;
import static cz.sollania.portaro.database.DbUtils.uuidOrNull;

@NoArgsConstructor
class RecordOperationEntityRowMapper implements RowMapper<RecordOperationEntity> {

    @Override
    public RecordOperationEntity mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
        // Arguments must follow the entity constructor's order (id, record id, event id, fond,
        // department, user, type, date). Swapping two of the Integer columns would still compile.
        return new RecordOperationEntity(
                uuidNotNull(rs, "id"),
                uuidNotNull(rs, "record_id"),
                uuidOrNull(rs, "event_id"),
                getIntegerNotNull(rs,"fond_id"),
                getIntegerNotNull(rs,"department_id"),
                getIntegerNotNull(rs,"fk_uziv"),
                getIntegerNotNull(rs,"type_id"),
                instantNotNull(rs, "creation_date")
        );
    }
}
