package cz.sollania.portaro.database;

import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps each row to the value of one column, read as the given type.
 */
@RequiredArgsConstructor
public class SelectedColumnRowMapper<T> implements RowMapper<T> {

    @NonNull private final Class<T> type;
    @NonNull private final String column;

    @Override
    public T mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
        return rs.getObject(column, type);
    }
}
