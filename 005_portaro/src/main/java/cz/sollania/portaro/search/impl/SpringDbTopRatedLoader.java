/*
 * Builds a paged query for the ids of records whose opac_hodnoceni.hodnota is above zero, joined
 * to their record_holding rows and filtered by the search params. The class plugs into
 * AbstractSingleColumnSpringDbSearchLoader by overriding select, fillQuery and mandatorySorting,
 * and its row mapper reads only the id column as a UUID. Results are ordered by hodnota, then
 * pocet, both descending, then sorting_key ascending. fillQuery returns false instead of filtering
 * when FOND or DEPARTMENT is present but empty.
 */
package cz.sollania.portaro.search.impl;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.record.RecordConstants.SearchParams;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;
import static cz.sollania.portaro.commons.db.QueryUtils.withoutIndexString;
import static cz.sollania.portaro.search.CoreSearchParams.DEPARTMENT;
import static cz.sollania.portaro.search.CoreSearchParams.INCLUDE_DELETED;
import static cz.sollania.portaro.search.CoreSearchParams.INCLUDE_DRAFT;

public class SpringDbTopRatedLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, UUID, RangePaging> {

	public SpringDbTopRatedLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory) {
		// Rows come from "record" keyed by "id". DISTINCT is needed because the record_holding
		// join gives one row per holding, so a record with three holdings would otherwise appear
		// three times.
		super(jdbcTemplate, queryFactory, "record", "id", new SelectedColumnRowMapper<UUID>(UUID.class, "id"));
		setDistinct(true);
	}

	/**
	 * The hodnota, pocet and sorting_key columns are selected only to satisfy DISTINCT with ORDER
	 * BY; the mapper ignores them.
	 */
	@Override
	protected void select(SelectQuery sq, MapBackedParams params, @Nullable SortingItem customSorting) {
		// With DISTINCT the columns of the mandatory sorting have to be in the select list.
		sq.selectDistinct(TC("record", "id"), TC("opac_hodnoceni", "hodnota"), TC("opac_hodnoceni", "pocet"), TC("record", "sorting_key"));
	}
	
	@Override
	protected boolean fillQuery(boolean count, @NonNull SelectQuery sq, @NonNull MapBackedParams params, @Nullable SortingItem customSorting) {		
    	sq.from("record");
    	// This join is what multiplies rows per record and what the department, discard and
    	// holding deletion filters below rely on.
    	sq.joins().add("record_holding", COLSEQ(TC("record", "id"), TC("record_holding", "record_id")));
    	sq.joins().add("opac_hodnoceni", COLSEQ(TC("record", "id"), TC("opac_hodnoceni", "record_id")));
    	// Only records with a positive rating are listed.
    	sq.where().and().gt(TC("opac_hodnoceni", "hodnota"), 0);

		// Excluded record ids are passed as given, while excluded statuses are first turned into
		// an id list.
		if (params.hasLength(SearchParams.EXCLUDED_RECORD)) {
			sq.where().and().notIn(TC("record", "id"), params.get(SearchParams.EXCLUDED_RECORD));
		}
		
    	if (params.hasLength(SearchParams.EXCLUDED_RECORD_STATUS)) {
    		sq.where().and().notIn(TC("record", "record_status_id"), ListUtil.getListOfIds(params.get(SearchParams.EXCLUDED_RECORD_STATUS)));
    	}
    	
    	// A FOND param that is present but empty makes the method return false with no filter
    	// added.
    	if (params.hasNotNull(SearchParams.FOND)) {
    		if (!params.hasLength(SearchParams.FOND)) return false;
    		sq.where().and().in(TC("record", "fk_fond"), ListUtil.getListOfIds(params.get(SearchParams.FOND)));
    	}
    	
    	if (params.hasNotNull(DEPARTMENT)) {
    		if (!params.hasLength(DEPARTMENT)) return false;
    		sq.where().and().in(TC("record_holding", "department_id"), ListUtil.getListOfIds(params.get(DEPARTMENT)));
    	}
    	
		// Drafts are left out unless INCLUDE_DRAFT is set; a draft here is a record with no
		// activation_event_id.
		if (params.isEmptyOrFalse(INCLUDE_DRAFT)) {
			sq.where().and().isNotNull(withoutIndexString(TC("record", "activation_event_id")));
		}
		
		if (params.isEmptyOrFalse(SearchParams.INCLUDE_EXCLUDED)) {
			sq.where().and().isNull(withoutIndexString(TC("record_holding", "discardion_event_id")));	
		}
		
		// Deletion is checked on both the record and the holding, so a live record with only
		// deleted holdings is dropped.
		if (params.isEmptyOrFalse(INCLUDE_DELETED)) {
			sq.where().and().isNull(withoutIndexString(TC("record", "deletion_event_id")));
			sq.where().and().isNull(withoutIndexString(TC("record_holding", "deletion_event_id")));
		}

		return true;
	}

	@Override
	protected Sorting mandatorySorting(@Nullable SortingItem customSorting, @NonNull MapBackedParams params) {
		
		// Example: records rated 5 by 10 users and 5 by 3 users keep that order; equal hodnota and
		// pocet fall back to sorting_key ascending.
		return Sorting.of(
			SortingItem.ofSimpleDesc(TC("opac_hodnoceni", "hodnota")),
			SortingItem.ofSimpleDesc(TC("opac_hodnoceni", "pocet")),
			SortingItem.ofSimpleAsc(TC("record", "sorting_key"))
		);
	}	
		
}
