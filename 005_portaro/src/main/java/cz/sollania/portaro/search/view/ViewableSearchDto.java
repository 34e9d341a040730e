package cz.sollania.portaro.search.view;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.intent.Intent;
import cz.sollania.portaro.search.SearchParams;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import lombok.Generated;
import lombok.NonNull;

import org.springframework.lang.Nullable;

public record ViewableSearchDto<PARAMS extends SearchParams, ITEM>(
    @NonNull UUID id,
    @NonNull ViewablePagedSearchResult<? extends ITEM, PARAMS> result,
    @NonNull Set<ViewableSearchFeature> features,
    @NonNull Text title,
    @Nullable Text subtitle,
    @NonNull String type,
    @NonNull List<SortingItem> availableSortings,
    @NonNull List<Form> forms,
    @NonNull List<Link> availableExports,
    @NonNull List<Intent> availableIntents,
    @NonNull List<String> defaultExpandedFacets
) {
    @Generated
    public ViewableSearchDto {
        Objects.requireNonNull(id, "id is marked non-null but is null");
        Objects.requireNonNull(result, "result is marked non-null but is null");
        Objects.requireNonNull(features, "features is marked non-null but is null");
        Objects.requireNonNull(title, "title is marked non-null but is null");
        Objects.requireNonNull(type, "type is marked non-null but is null");
        Objects.requireNonNull(availableSortings, "availableSortings is marked non-null but is null");
        Objects.requireNonNull(forms, "forms is marked non-null but is null");
        Objects.requireNonNull(availableExports, "availableExports is marked non-null but is null");
        Objects.requireNonNull(availableIntents, "availableIntents is marked non-null but is null");
        Objects.requireNonNull(defaultExpandedFacets, "defaultExpandedFacets is marked non-null but is null");
    }
}
