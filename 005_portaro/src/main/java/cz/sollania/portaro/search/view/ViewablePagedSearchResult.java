package cz.sollania.portaro.search.view;

import cz.sollania.portaro.search.SearchParams;

import java.util.List;
import java.util.Objects;

import lombok.Generated;
import lombok.NonNull;

import org.springframework.lang.Nullable;

public record ViewablePagedSearchResult<ITEM, PARAMS extends SearchParams>(
    @NonNull List<? extends ITEM> content,
    @NonNull PARAMS params,
    @Nullable String lastItemPosition,
    @NonNull Integer totalElements,
    @Nullable Integer totalPages,
    @NonNull Integer numberOfElements,
    @Nullable Integer pageNumber,
    @NonNull Integer pageSize,
    @Nullable Boolean first,
    @NonNull Boolean last,
    @NonNull Long duration,
    @NonNull List<ViewableFacet> availableFacets,
    @Nullable String usedRawQuery
) {
    @Generated
    public ViewablePagedSearchResult {
        Objects.requireNonNull(content, "content is marked non-null but is null");
        Objects.requireNonNull(params, "params is marked non-null but is null");
        Objects.requireNonNull(totalElements, "totalElements is marked non-null but is null");
        Objects.requireNonNull(numberOfElements, "numberOfElements is marked non-null but is null");
        Objects.requireNonNull(pageSize, "pageSize is marked non-null but is null");
        Objects.requireNonNull(last, "last is marked non-null but is null");
        Objects.requireNonNull(duration, "duration is marked non-null but is null");
        Objects.requireNonNull(availableFacets, "availableFacets is marked non-null but is null");
    }

    @Override
    public String toString() {
        return "Result page " + pageNumber() + "/" + totalPages() + " content: " + content();
    }
}
