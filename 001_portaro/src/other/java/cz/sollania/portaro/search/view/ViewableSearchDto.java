/*
 * Immutable Lombok value pairing a search with the UI options built for it. getId, getResult and
 * getFeatures pass through to the wrapped search, so clients read them at top level. The
 * ConstructorProperties names list the constructor arguments in field order, letting a bean-aware
 * deserializer map properties to arguments.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.search.PagedParameteredResult;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.SearchParams;
import cz.sollania.portaro.search.sorting.Sorting;
import cz.sollania.portaro.search.view.intent.Intent;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;

@Value
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"search", "title", "subtitle", "type", "availableSortings", "forms", "availableExports", "availableIntents", "defaultExpandedFacets"})))
public class ViewableSearchDto<PARAMS extends SearchParams, ITEM> {

    @NonNull
    Search<PARAMS, ITEM> search;

    @NonNull
    Text title;

    // The only nullable field; it is null when no subtitle resolves.
    @Nullable
    Text subtitle;

    @NonNull
    String type;

    @NonNull
    List<Sorting> availableSortings;

    @NonNull
    List<Form> forms;

    @NonNull
    List<Link> availableExports;

    @NonNull
    List<Intent> availableIntents;

	// Empty unless the search supports faceting.
	@NonNull
	List<String> defaultExpandedFacets;

    public Object getId() {
        return search.getId();
    }

    public PagedParameteredResult<? extends ITEM, PARAMS> getResult() {
        return search.getResult();
    }

    public Set<String> getFeatures() {
        return search.getFeatures();
    }
}
