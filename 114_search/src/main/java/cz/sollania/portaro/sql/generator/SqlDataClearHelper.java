package cz.sollania.portaro.sql.generator;

import java.util.Collection;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Queries deleting or clearing rows which refer to given ids.
 */
public class SqlDataClearHelper {

    /**
     * DELETE FROM table WHERE column IN (values); no values delete nothing.
     */
    public static DeleteQuery deleteFromTableByColumnIn(@NonNull QueryFactory qf, @NonNull String table, @NonNull String column, @NonNull Collection<?> values) {
        DeleteQuery dq = qf.newDeleteQuery();
        dq.delete(table);
        dq.where().in(column, values);
        return dq;
    }

    public static DeleteQuery deleteFromTableByListOfIds(@NonNull QueryFactory qf, @NonNull String table, @NonNull String idColumn, @NonNull Collection<?> ids) {
        return deleteFromTableByColumnIn(qf, table, idColumn, ids);
    }

    /**
     * UPDATE table SET column = newValue WHERE whereColumn IN (values).
     */
    public static UpdateQuery updateColumnEq(@NonNull QueryFactory qf, @NonNull String table, @NonNull String column, @Nullable Object newValue, @NonNull String whereColumn, @NonNull Collection<?> values) {
        UpdateQuery uq = qf.newUpdateQuery();
        uq.update(table);
        uq.set().add(column, newValue);
        uq.where().in(whereColumn, values);
        return uq;
    }

    /**
     * UPDATE table SET column = newValue WHERE likeColumn contains one of the values.
     */
    public static UpdateQuery updateColumnLike(@NonNull QueryFactory qf, @NonNull String table, @NonNull String column, @Nullable Object newValue, @NonNull String likeColumn, @NonNull Collection<?> values) {
        UpdateQuery uq = qf.newUpdateQuery();
        uq.update(table);
        uq.set().add(column, newValue);
        Brackets brackets = uq.where().brackets();
        if (values.isEmpty()) {
            brackets.addStringCondition("1 = 0");
        }
        for (Object value : values) {
            brackets.or().like(likeColumn, String.valueOf(value), true, true);
        }
        return uq;
    }
}
