/*
 * Counts the records related to a given record by running one record search and reading its total.
 * The search parameters combine the related-record criterion with department, fond and exclusion
 * filters. Each filter is resolved for the current department or user at call time, so the count
 * reflects only what that context may see.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.sec.CurrentAuthFondsLoader;
import cz.sollania.portaro.search.CacheMode;
import cz.sollania.portaro.search.InternalSearchResult;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchService;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.record.RecordConstants.SearchParams.EXCLUDED_RECORD;
import static cz.sollania.portaro.record.RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS;
import static cz.sollania.portaro.record.RecordConstants.SearchParams.RECORD_RELATED_RECORD;
import static cz.sollania.portaro.record.RecordConstants.SearchParams.ROOT_FOND;
import static cz.sollania.portaro.search.CoreSearchParams.DEPARTMENT;
import static cz.sollania.portaro.search.CoreSearchParams.FACETS_ENABLED;

@RequiredArgsConstructor
public class RelatedRecordsCountLoaderAppserverSearch implements RelatedRecordsCountLoader {

	@NonNull
	private final SearchService<InternalSearchResult<String, MapBackedParams, RangePaging>, MapBackedParams> recordSearchService;
	@NonNull
	private final CurrentAuthFondsLoader currentAuthShowableFondsLoader;
	@NonNull
	private final HierarchyLoader<Department> departmentAccessor;
	@NonNull
	private final ContextualProvider<Department, List<RecordStatus>> forbiddenRecordStatusesProvider;
	@NonNull
	private final ContextualProvider<Department, List<UUID>> forbiddenRecordIdsProvider;

	@Override
	@NonNull
	public Integer getByAuthorityAndDepartment(@NonNull RecordIdFondPair recordHeader, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
		// Facets are turned off because only the number of hits is read from the result.
		MapBackedParams params = MapBackedParams
				.build(builder -> {
					builder.set(FACETS_ENABLED, false);
					builder.set(RECORD_RELATED_RECORD, recordHeader);
					// The department filter is the whole set the hierarchy loader returns for ctx
					// with FAMILY scope, not ctx alone.
					builder.set(DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.FAMILY));
					// Root fonds are limited to those getAllRecordableByAuth returns for this user
					// and department.
					builder.set(ROOT_FOND, currentAuthShowableFondsLoader.getAllRecordableByAuth(currentAuth, ctx));
					builder.set(EXCLUDED_RECORD_STATUS, forbiddenRecordStatusesProvider.getOn(ctx));
					builder.set(EXCLUDED_RECORD, forbiddenRecordIdsProvider.getOn(ctx));
				});

		// A single-item range keeps the fetched page minimal, while totalElements still gives the
		// full hit count. CacheMode.NONE asks for a fresh search instead of a cached one.
		return recordSearchService
				.search(params, Range.forSingle(), ctx, CacheMode.NONE)
				.totalElements();
	}
}
