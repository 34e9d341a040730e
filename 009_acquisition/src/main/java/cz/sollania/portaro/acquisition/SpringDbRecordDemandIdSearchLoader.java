/*
 * Finds ids of record demands in the record_demand table, with the base search loader running the
 * query built here. fillQuery narrows rows by creator ids and hides deleted demands unless they
 * are requested, and mandatorySorting fixes the result order.
 */
package cz.sollania.portaro.acquisition;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.user.UserConstants;

import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

public class SpringDbRecordDemandIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, UUID, RangePaging> {

	public SpringDbRecordDemandIdSearchLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory) {
		// Gives the base class the table, the id column and a row mapper reading that column as
		// UUID.
		super(jdbcTemplate, queryFactory, "record_demand", "id", new SelectedColumnRowMapper<>(UUID.class, "id"));
	}

	@Override
	protected boolean fillQuery(boolean count, @NonNull SelectQuery sq, @NonNull MapBackedParams p, @Nullable SortingItem customSorting) {
		sq.from("record_demand");

		if (p.hasNotNull(UserConstants.SearchParams.CREATOR)) {
			// A creator filter that is set but has no length makes fillQuery return false instead
			// of adding an empty IN clause; with no creator parameter at all, no creator filter is
			// applied.
			if (p.hasLength(UserConstants.SearchParams.CREATOR)) {
				sq.where().and().in("creator_uziv_id", ListUtil.getListOfIds(p.get(UserConstants.SearchParams.CREATOR)));
			} else {
				return false;
			}
		}

		// Deleted demands only when asked for (the search excludes them by default).
		if (p.isEmptyOrFalse(CoreSearchParams.INCLUDE_DELETED)) {
			sq.where().and().isNull("deletion_event_id");
		}

		return true;
	}

	@Override
	protected Sorting mandatorySorting(@Nullable SortingItem customSorting, @NonNull MapBackedParams p) {
		// Results are always ordered by creation date, oldest first, then by id, whatever custom
		// sorting is requested.
		return Sorting.ofAsc("creation_date", "id");
	}
}
