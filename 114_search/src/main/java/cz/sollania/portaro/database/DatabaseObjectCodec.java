package cz.sollania.portaro.database;

import lombok.NonNull;

/**
 * Converts a value to the object the database driver takes and back (e.g. a range to a PostgreSQL
 * range literal).
 *
 * @param <T> type of value
 * @param <DB> type of database object
 */
public interface DatabaseObjectCodec<T, DB> {

    @NonNull DB toDatabaseObject(@NonNull T value);

    /**
     * @param object object read from result set (never null)
     */
    @NonNull T fromDatabaseObject(@NonNull Object object);

    /**
     * Parses the textual form of the database value.
     */
    @NonNull T fromString(@NonNull String value);
}
