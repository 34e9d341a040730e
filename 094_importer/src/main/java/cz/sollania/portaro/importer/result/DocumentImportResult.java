/*
 * Records whether one imported record was skipped because it already existed or was added, and
 * renders that status with the record's name.
 */
package cz.sollania.portaro.importer.result;

import cz.sollania.portaro.record.Record;

import lombok.NonNull;
import lombok.Value;

/**
 * Importer result object for document.
 */
@Value
public class DocumentImportResult {
    public boolean skipped;

    @NonNull
    Record record;

    @Override
    public String toString() {
        String status = skipped ? "Document EXISTS in DB " : "ADD Document ";
        return  status + record.getName();
    }
}
