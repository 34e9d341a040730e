package cz.sollania.portaro.resourcesupdate.db;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * What an id generator fills: the id column of a table, from a sequence (null for uuid ids), by a
 * trigger of the given name.
 */
@Value
public class IdGeneratorCreation {

    @NonNull
    String table;

    @NonNull
    String column;

    @Nullable
    String sequence;

    @NonNull
    String trigger;

    /**
     * The trigger gets the standard name trg_TABLE_bi0.
     */
    public static IdGeneratorCreation ofStandardName(@NonNull String table, @NonNull String column, @NonNull String sequence) {
        return new IdGeneratorCreation(table, column, sequence, standardTriggerName(table));
    }

    public static IdGeneratorCreation ofUuidStandardName(@NonNull String table, @NonNull String column) {
        return new IdGeneratorCreation(table, column, null, standardTriggerName(table));
    }

    private static String standardTriggerName(String table) {
        return "trg_%s_bi0".formatted(table);
    }
}
