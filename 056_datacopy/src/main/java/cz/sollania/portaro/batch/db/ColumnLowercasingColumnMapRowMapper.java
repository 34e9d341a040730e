package cz.sollania.portaro.batch.db;

import java.sql.ResultSet;
import java.sql.SQLException;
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
}
