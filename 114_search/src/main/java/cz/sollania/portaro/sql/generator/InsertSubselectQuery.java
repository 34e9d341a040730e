package cz.sollania.portaro.sql.generator;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * INSERT INTO table (columns) SELECT ... (the select is filled by the methods of SelectQuery).
 */
public class InsertSubselectQuery extends SelectQuery {

    private @Nullable String table;
    private String[] columns = new String[0];

    public InsertSubselectQuery insert(@NonNull String table) {
        this.table = table;
        return this;
    }

    public InsertSubselectQuery columns(@NonNull String... columns) {
        this.columns = columns;
        return this;
    }

    @Override
    public String getSql() {
        return "INSERT INTO " + table + " (" + String.join(", ", columns) + ") " + super.getSql();
    }
}
