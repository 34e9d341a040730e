/*
 * Collects the description that StandardTableGenerator and StandardRichTableGenerator turn into
 * SQL. Columns are added through withColumn(...), then setters, then build(), which appends a
 * frozen Column and returns the table, so columns keep the order of their build calls. A
 * ColumnBuilder whose build is never called adds nothing. Lombok getters hand out the lists held
 * in the fields.
 */
package cz.sollania.portaro.resourcesupdate.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * A table to create, built fluently: its columns (each with a datatype per database type, and
 * optionally an auto-incremented primary key or a foreign key), a primary key over several
 * columns, and the users that get select on it.
 */
@Getter
@RequiredArgsConstructor
public class RichTableCreation {

    @NonNull
    private final String table;

    /**
     * Filled only by ColumnBuilder.build; the generated SQL keeps this order.
     */
    private final List<Column> columns = new ArrayList<>();

    /**
     * A later withPrimaryKey call replaces the earlier key.
     */
    @Nullable
    private PrimaryKey primaryKey;

    private final List<String> selectGrantees = new ArrayList<>();

    public ColumnBuilder withColumn(@NonNull String name) {
        return new ColumnBuilder(name);
    }

    public RichTableCreation withPrimaryKey(@NonNull String constraintName, @NonNull String... columns) {
        // List.of turns the varargs into an immutable list; with no columns it is empty and the
        // constraint gets empty parentheses.
        this.primaryKey = new PrimaryKey(constraintName, List.of(columns));
        return this;
    }

    public RichTableCreation withGrantSelect(@NonNull String grantee) {
        // Duplicates are kept and each yields its own grant statement.
        selectGrantees.add(grantee);
        return this;
    }

    public record Column(String name, Map<String, String> datatypes, @Nullable AutoIncrementedPrimaryKey autoIncrementedPrimaryKey, @Nullable ForeignKey foreignKey) {}

    public record AutoIncrementedPrimaryKey(String constraintName, String sequence, String trigger) {}

    public record ForeignKey(String constraintName, String referencedTable, String referencedColumn) {}

    public record PrimaryKey(String constraintName, List<String> columns) {}

    /**
     * Not static, so build can reach the enclosing table's column list.
     */
    @RequiredArgsConstructor
    public class ColumnBuilder {

        @NonNull
        private final String name;

        private final Map<String, String> datatypes = new HashMap<>();

        @Nullable
        private AutoIncrementedPrimaryKey autoIncrementedPrimaryKey;

        @Nullable
        private ForeignKey foreignKey;

        public ColumnBuilder datatype(@NonNull String databaseType, @NonNull String datatype) {
            // A second call for the same database type replaces the earlier datatype.
            datatypes.put(databaseType, datatype);
            return this;
        }

        public ColumnBuilder autoIncrementedPrimaryKey(@NonNull String constraintName, @NonNull String sequence, @NonNull String trigger) {
            this.autoIncrementedPrimaryKey = new AutoIncrementedPrimaryKey(constraintName, sequence, trigger);
            return this;
        }

        public ColumnBuilder foreignKey(@NonNull String constraintName, @NonNull String referencedTable, @NonNull String referencedColumn) {
            this.foreignKey = new ForeignKey(constraintName, referencedTable, referencedColumn);
            return this;
        }

        public RichTableCreation build() {
            // Map.copyOf freezes the datatypes, so later calls on this builder do not change the
            // built column; calling build twice adds the column twice.
            columns.add(new Column(name, Map.copyOf(datatypes), autoIncrementedPrimaryKey, foreignKey));
            return RichTableCreation.this;
        }
    }
}
