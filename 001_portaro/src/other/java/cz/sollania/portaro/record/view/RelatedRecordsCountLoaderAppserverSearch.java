/*
 * Counts how many records are related to a given authority record, as seen from the current
 * department. The search parameters restrict the records to the department's family, to the
 * allowed document fonds, and to records outside the forbidden statuses and ids. All of these
 * limits come from per-department providers. The parameters are turned into a query string by the
 * Lucene query builder and run on the appserver search engine. Only the total element count of the
 * result is returned.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.search.AppserverSearchEngine;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.lucene.StringQueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class RelatedRecordsCountLoaderAppserverSearch implements RelatedRecordsCountLoader {

    @NonNull private final AppserverSearchEngine appserverSearchEngine;
    @NonNull private final StringQueryBuilder<MapBackedParams> luceneSearchQueryBuilder;
    @NonNull private final ContextualProvider<Department, List<Fond>> allowedDocumentFondsDepartmentedProvider;
    @NonNull private final DepartmentAccessor departmentAccessor;
    @NonNull private final ContextualProvider<Department, List<RecordStatus>> forbiddenRecordStatusesProvider;
    @NonNull private final ContextualProvider<Department, List<UUID>> forbiddenRecordIdsProvider;

    @Override
    public Integer getByAuthorityAndDepartment(cz.sollania.portaro.record.Record authority, Department currentDepartment) {
        MapBackedParams params = MapBackedParams.build(mapParams -> {
            mapParams.set(RecordConstants.SearchParams.RECORD_RELATED_RECORD, authority);
            // The department family is copied into a new ArrayList before it is stored in the
            // parameters.
            mapParams.set(CoreSearchParams.DEPARTMENT, new ArrayList<>(departmentAccessor.getFamily(currentDepartment)));
            mapParams.set(RecordConstants.SearchParams.FOND, allowedDocumentFondsDepartmentedProvider.getOn(currentDepartment));
            mapParams.set(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS, forbiddenRecordStatusesProvider.getOn(currentDepartment));
            mapParams.set(RecordConstants.SearchParams.FORBIDDEN_RECORD, forbiddenRecordIdsProvider.getOn(currentDepartment));
        });
        // The same params object is passed both to build the query string and to the search call.
        String query = luceneSearchQueryBuilder.buildFinalQuery(params, currentDepartment);
        // Range.forSingle asks for a single-item range because only getTotalElements is used, not
        // the returned records.
        return appserverSearchEngine.search(query, params, Range.forSingle(), currentDepartment).getTotalElements();
    }
}
