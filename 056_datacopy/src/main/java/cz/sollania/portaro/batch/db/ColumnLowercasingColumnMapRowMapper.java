package cz.sollania.portaro.batch.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.jdbc.core.ColumnMapRowMapper;

/**
 * Row as a map of column name (lower case) to value, in the order of the columns.
 */
public class ColumnLowercasingColumnMapRowMapper extends ColumnMapRowMapper {

    @Override
    public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<String, Object> row = new LinkedHashMap<>();
        super.mapRow(rs, rowNum).forEach((column, value) -> row.put(column.toLowerCase(Locale.ROOT), value));
        return row;
    }

    /**
     * A timestamp without zone as it stands (a java.sql.Timestamp in the program's zone would move a time its clocks
     * skip, e.g. 2024-03-31 02:30 in Prague, an hour later).
     */
    @Override
    protected Object getColumnValue(ResultSet rs, int index) throws SQLException {
        if ("timestamp".equalsIgnoreCase(rs.getMetaData().getColumnTypeName(index))) {
            return rs.getObject(index, LocalDateTime.class);
        }
        return super.getColumnValue(rs, index);
    }
}
