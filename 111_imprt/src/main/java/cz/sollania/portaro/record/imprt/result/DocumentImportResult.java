/*
 * Carries one import outcome: the record, and whether it was skipped because it already existed
 * rather than added.
 */
package cz.sollania.portaro.record.imprt.result;

import lombok.NonNull;

/**
 * Data class for result of import
 */
public record DocumentImportResult(
        boolean skipped,
        @NonNull cz.sollania.portaro.record.Record record
) {
    @Override
    public String toString() {
        // The prefix already ends with a space, so the record name follows it directly.
        var status = skipped? "Document EXISTS in DB " : "ADD Document ";
        return status + record.getName();
    }
}
