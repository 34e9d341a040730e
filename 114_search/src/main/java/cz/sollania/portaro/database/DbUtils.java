package cz.sollania.portaro.database;

import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public class DbUtils {

    /**
     * Null (e.g. no row counted) gives 0.
     */
    public static int toInt(@Nullable Number value) {
        return value == null ? 0 : value.intValue();
    }

    /**
     * Reads integer column which must not be SQL NULL.
     */
    public static @NonNull Integer getIntegerNotNull(ResultSet rs, String column) throws SQLException {
        int value = rs.getInt(column);
        if (rs.wasNull()) {
            throw new IllegalStateException("Column %s is null".formatted(column));
        }
        return value;
    }
}
