/*
 * Finds an existing record by the import document's ISBN. It searches the department context for
 * records with that ISBN, then lets the shared selector pick one, which prefers the prioritized
 * fond when several match.
 */
package cz.sollania.portaro.record.imprt;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class DepartmentedExistingDocumentLoaderByIsbn implements DepartmentedExistingDocumentLoader {

    private final @NonNull ItemCustomizableContextualSearchFunction<String, Department, List<Record>> byIsbnSearchingDepartmentedNonDetailedRecordLoader;
    private final @NonNull BestExistingDocumentSelector documentSelector;

    @Override
    public Optional<Record> getExistingDocument(ImportDocument document, Department ctx) {
        // Without an ISBN there is nothing to match, so no search runs and the result is empty.
        if(document.isbn() == null) {
            return Optional.empty();
        }
        // Drafts are left out, while excluded and deleted records are still searched, so an ISBN
        // already held by such a record is still returned as existing.
        final Consumer<MapBackedParams> customParams = StaticParamsModifier.of(
                    CoreSearchParams.INCLUDE_DRAFT, false,
                    RecordConstants.SearchParams.INCLUDE_EXCLUDED, true,
                    CoreSearchParams.INCLUDE_DELETED, true
        );
        List<Record> allRecords = byIsbnSearchingDepartmentedNonDetailedRecordLoader.getOn(
                document.isbn(),
                customParams,
                ctx
        );
        return documentSelector.getBestRecord(allRecords, ctx);
    }


}
