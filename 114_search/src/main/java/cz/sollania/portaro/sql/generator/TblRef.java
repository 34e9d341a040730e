package cz.sollania.portaro.sql.generator;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Table (or CTE) in a query, optionally under an alias.
 */
public record TblRef(@NonNull String name, @Nullable String alias) {

    public static TblRef of(@NonNull String name) {
        return new TblRef(name, null);
    }

    public static TblRef ofAliased(@NonNull String name, @NonNull String alias) {
        return new TblRef(name, alias);
    }

    /**
     * Column of this table, qualified by the alias (or the name).
     */
    public ColRef col(@NonNull String column) {
        return new ColRef(this, column);
    }

    /**
     * Table for FROM or JOIN: "name" or "name alias".
     */
    public String getSql() {
        return alias == null ? name : name + " " + alias;
    }

    @Override
    public String toString() {
        return getSql();
    }

    public record ColRef(@NonNull TblRef table, @NonNull String column) {

        public String getSql() {
            return (table.alias() == null ? table.name() : table.alias()) + "." + column;
        }

        @Override
        public String toString() {
            return getSql();
        }
    }
}
