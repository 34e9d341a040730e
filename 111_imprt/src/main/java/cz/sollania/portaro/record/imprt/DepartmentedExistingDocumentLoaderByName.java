/*
 * Finds an existing document by title, narrowed by first author, publisher and year when those are
 * given. It searches all result pages across the context department and its whole subtree, keeps
 * only document-type records and hands them to the shared selector, which picks one or returns
 * empty.
 */
package cz.sollania.portaro.record.imprt;

import cz.sollania.portaro.commons.util.StringPurifier;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class DepartmentedExistingDocumentLoaderByName implements DepartmentedExistingDocumentLoader {

    private final @NonNull ParameterizedSearchLoader<MapBackedParams, Record> nonDetailedRecordSearchSqlLoader;
    private final @NonNull HierarchyLoader<Department> departmentAccessor;
    private final @NonNull BestExistingDocumentSelector documentSelector;

    @Override
    public Optional<Record> getExistingDocument(ImportDocument document, Department ctx) {
        List<Record> allRecords = nonDetailedRecordSearchSqlLoader.getContent(
                RangePaging.forAll(),
                p -> {
                    // The subtree scope means records of child departments also count as existing
                    // copies.
                    p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.SUBTREE));
                    p.set(CoreSearchParams.NAME, document.title());
                    if(!document.authors().isEmpty()) {
                        // Only the first author joins the query, after StringPurifier cleans it as
                        // MARC field content with dots kept; further authors are ignored.
                        p.set(RecordConstants.SearchParams.AUTHOR, StringPurifier.ofMarcFieldContentExceptDot().purify(document.authors().getFirst()));
                    }
                    // A null publisher or year leaves that criterion out, which widens the search.
                    if(document.publisher() != null) {
                        p.set(RecordConstants.SearchParams.PUBLISHER, document.publisher());
                    }
                    if(document.publicationYear() != null) {
                        p.set(RecordConstants.SearchParams.PUBLICATION_YEAR, document.publicationYear());
                    }
                }
        );
        // Only documents: the search by name finds the department's authorities of that name too.
        return documentSelector.getBestRecord(allRecords.stream().filter(r -> r.getType().equals(Record.TYPE_DOCUMENT)).toList(), ctx);
    }
}
