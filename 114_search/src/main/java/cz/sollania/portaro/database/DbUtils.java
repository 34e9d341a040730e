/*
 * Static helpers for reading typed column values from a JDBC ResultSet and for running a
 * single-number query. Primitive getters return 0 or false for SQL NULL, so those readers ask
 * ResultSet.wasNull right after reading; nullable variants turn NULL into null, and NotNull
 * variants throw IllegalStateException naming the column. wasNull refers to the last column read,
 * so each helper reads and checks one column with nothing in between.
 */
package cz.sollania.portaro.database;

import cz.sollania.portaro.sql.generator.SelectQuery;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

public class DbUtils {

    /**
     * Null (e.g. no row counted) gives 0.
     */
    public static int toInt(@Nullable Number value) {
        // Any Number is accepted; a fraction is cut off by intValue, e.g. 2.9 gives 2.
        return value == null ? 0 : value.intValue();
    }

    /**
     * Reads integer column which must not be SQL NULL.
     */
    public static @NonNull Integer getIntegerNotNull(ResultSet rs, String column) throws SQLException {
        int value = rs.getInt(column);
        // Must follow getInt directly, since getInt alone returns 0 for NULL, which cannot be told
        // from a real 0.
        if (rs.wasNull()) {
            throw new IllegalStateException("Column %s is null".formatted(column));
        }
        return value;
    }

    /**
     * Reads integer column, SQL NULL gives null.
     */
    public static @Nullable Integer getInteger(ResultSet rs, String column) throws SQLException {
        int value = rs.getInt(column);
        return rs.wasNull() ? null : value;
    }

    public static short getShortNotNull(ResultSet rs, String column) throws SQLException {
        short value = rs.getShort(column);
        if (rs.wasNull()) {
            throw new IllegalStateException("Column %s is null".formatted(column));
        }
        return value;
    }

    public static @Nullable Long getLong(ResultSet rs, String column) throws SQLException {
        long value = rs.getLong(column);
        return rs.wasNull() ? null : value;
    }

    public static long getLongNotNull(ResultSet rs, String column) throws SQLException {
        // Reuses the nullable reader so NULL detection stays in one place; NULL throws instead of
        // giving 0.
        return requireNotNull(getLong(rs, column), column);
    }

    public static @Nullable Boolean getBoolean(ResultSet rs, String column) throws SQLException {
        boolean value = rs.getBoolean(column);
        return rs.wasNull() ? null : value;
    }

    public static boolean getBooleanNotNull(ResultSet rs, String column) throws SQLException {
        return requireNotNull(getBoolean(rs, column), column);
    }

    public static @NonNull String getStringNotNull(ResultSet rs, String column) throws SQLException {
        // getString returns null for SQL NULL itself, so no wasNull check is needed.
        return requireNotNull(rs.getString(column), column);
    }

    public static @NonNull String getStringNotNullNotBlank(ResultSet rs, String column) throws SQLException {
        String value = getStringNotNull(rs, column);
        // Whitespace-only text such as "  " counts as blank and throws like an empty string.
        if (value.isBlank()) {
            throw new IllegalStateException("Column %s is blank".formatted(column));
        }
        return value;
    }

    /**
     * Trimmed string, SQL NULL or blank string gives empty optional.
     */
    public static Optional<String> getOptionalNotBlankTrimmedString(ResultSet rs, String column) throws SQLException {
        // Example: "  abc " gives "abc", while "   " trims to empty and is filtered out.
        return Optional.ofNullable(rs.getString(column)).map(String::trim).filter(s -> !s.isEmpty());
    }

    /**
     * Value of the column as the standard java object for ids: small integer types and numeric
     * columns without fraction as Integer (when they fit), other values as they are; SQL NULL gives
     * null.
     */
    public static @Nullable Object getStandardObject(ResultSet rs, String column) throws SQLException {
        Object value = rs.getObject(column);
        // Byte and short columns are widened so callers see one Integer type for small integer
        // columns.
        if (value instanceof Short || value instanceof Byte) {
            return ((Number) value).intValue();
        }
        // stripTrailingZeros lets 5.00 count as integral (scale 0), while 5.10 keeps scale 1 and
        // stays BigDecimal; an integral 10000000000 overflows intValueExact and is returned
        // unchanged.
        if (value instanceof BigDecimal bd && bd.stripTrailingZeros().scale() <= 0) {
            try {
                return bd.intValueExact();
            } catch (ArithmeticException e) {
                return bd;
            }
        }
        return value;
    }

    public static @Nullable UUID uuidOrNull(ResultSet rs, String column) throws SQLException {
        return rs.getObject(column, UUID.class);
    }

    public static @NonNull UUID uuidNotNull(ResultSet rs, String column) throws SQLException {
        return requireNotNull(uuidOrNull(rs, column), column);
    }

    public static @Nullable Instant instantOrNull(ResultSet rs, String column) throws SQLException {
        Timestamp value = rs.getTimestamp(column);
        // NULL is checked first because toInstant cannot be called on a missing Timestamp.
        return value == null ? null : value.toInstant();
    }

    public static @NonNull Instant instantNotNull(ResultSet rs, String column) throws SQLException {
        return requireNotNull(instantOrNull(rs, column), column);
    }

    public static @Nullable LocalDate getLocalDateOrNull(ResultSet rs, String column) throws SQLException {
        Date value = rs.getDate(column);
        return value == null ? null : value.toLocalDate();
    }

    public static @Nullable BigDecimal bigDecimalOrNull(ResultSet rs, String column) throws SQLException {
        return rs.getBigDecimal(column);
    }

    public static @NonNull BigDecimal bigDecimalNotNull(ResultSet rs, String column) throws SQLException {
        return requireNotNull(bigDecimalOrNull(rs, column), column);
    }

    /**
     * Shared by all NotNull readers of nullable results; the message names the column, e.g.
     * "Column id is null".
     */
    private static <T> @NonNull T requireNotNull(@Nullable T value, String column) {
        if (value == null) {
            throw new IllegalStateException("Column %s is null".formatted(column));
        }
        return value;
    }

    /**
     * Runs the query giving one number (e.g. a count); null gives 0, no row throws
     * EmptyResultDataAccessException.
     */
    public static int intResult(NamedParameterJdbcOperations jdbcTemplate, SelectQuery sq) {
        // More than one row makes queryForObject throw IncorrectResultSizeDataAccessException.
        return toInt(jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class));
    }
}
