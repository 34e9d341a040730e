package cz.sollania.portaro.appserver.dml;

import cz.sollania.portaro.CoreConstants;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

/**
 * Jeden zapis do tabulky (posila se appserveru): tabulka, druh zapisu, sloupce s hodnotami a
 * sloupce urcujici radek (where).
 */
@Getter
@ToString
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class TableWrite {

    public static final String MODE_UPSERT = "upsert";
    public static final String MODE_INSERT = "insert";
    public static final String MODE_UPDATE = "update";
    public static final String MODE_DELETE = "delete";

    @NonNull private final String table;
    @NonNull private final String mode;
    @NonNull private final Map<String, @Nullable Object> whereCols = new LinkedHashMap<>();
    @NonNull private final Map<String, @Nullable Object> cols = new LinkedHashMap<>();

    /**
     * Insert of new row, or update of the row given by where columns if it exists.
     */
    public static TableWrite createUpsert(@NonNull String table) {
        return new TableWrite(table, MODE_UPSERT);
    }

    public static TableWrite createInsert(@NonNull String table) {
        return new TableWrite(table, MODE_INSERT);
    }

    /**
     * Update of the row(s) given by where columns.
     */
    public static TableWrite createUpdate(@NonNull String table) {
        return new TableWrite(table, MODE_UPDATE);
    }

    /**
     * Delete of the row(s) given by where columns.
     */
    public static TableWrite createDelete(@NonNull String table) {
        return new TableWrite(table, MODE_DELETE);
    }

    public TableWrite addWhereCol(@NonNull String column, @Nullable Object value) {
        whereCols.put(column, value);
        return this;
    }

    public TableWrite addCol(@NonNull String column, @Nullable Object value) {
        cols.put(column, value);
        return this;
    }

    public TableWrite addDateCol(@NonNull String column, @Nullable Date value, boolean withTime) {
        return addDateCol(column, value == null ? null : value.toInstant(), withTime);
    }

    /**
     * Date column written in ISO form: with time as an instant ("2024-03-05T09:15:30Z"), without
     * time as the day in Czech time zone ("2024-03-05").
     */
    public TableWrite addDateCol(@NonNull String column, @Nullable Instant value, boolean withTime) {
        if (value == null) {
            return addCol(column, null);
        }
        return addCol(column, withTime ? value.toString() : LocalDate.ofInstant(value, CoreConstants.CZECH_TIME_ZONE_ID).toString());
    }
}
