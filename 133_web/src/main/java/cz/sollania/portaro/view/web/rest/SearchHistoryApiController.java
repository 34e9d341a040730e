/*
 * Serves the list of past searches as JSON entries under /api/search-history. query takes every
 * search from the repository, turns each into a SearchHistoryEntryDto through toDto, and reverses
 * the list when sorting is "-date". Each entry holds the search, its resolved title, a link built
 * from that title and the raw query, and a converter bound to the current department. During
 * serialization the entry's getters expose the date, title, link and total count, and getQt
 * rebuilds the QT restriction tree so that search fields in terms become viewable fields. Every
 * search must already have a Lucene result, or toDto fails.
 */
package cz.sollania.portaro.view.web.rest;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.lucene.LuceneSearchResult;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Disjunction;
import cz.sollania.portaro.search.restriction.Junction;
import cz.sollania.portaro.search.restriction.Not;
import cz.sollania.portaro.search.restriction.RawRestriction;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.view.SearchTextResolver;
import cz.sollania.portaro.search.view.ViewableSearchField;
import cz.sollania.portaro.web.GenericApiController;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.BiFunction;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/search-history")
@ResponseBody
@RequiredArgsConstructor
public class SearchHistoryApiController extends GenericApiController {

    @NonNull
    private final Translator<Department> translator;

    @NonNull
    private final AllValuesProvider<Search<MapBackedParams, ?>> searchRepository;

    @NonNull
    private final SearchTextResolver searchTitleResolver;

    @NonNull
    private final Provider<@NonNull String> publicContextPath;

    @NonNull
    private final BiFunction<Department, SearchField, ViewableSearchField> departmentedSearchFieldToViewableSearchFieldConverter;

    @GetMapping
    public List<SearchHistoryEntryDto> query(@RequestParam(value = "sorting", required = false) String sorting, Locale locale, @CurrentDepartment Department currentDepartment) {
        // The list keeps whatever order the repository returns; "-date" only flips that order, and
        // any other sorting value, or none, leaves it unchanged.
        List<SearchHistoryEntryDto> res = ListUtil.convert(searchRepository.getAll(), search -> toDto(locale, search, currentDepartment));
        if (Objects.equals(sorting, "-date")) {
            Collections.reverse(res);
        }
        return res;
    };

    private SearchHistoryEntryDto toDto(Locale locale, Search<MapBackedParams, ?> search, Department currentDepartment) {
        // Both Spring assertions throw IllegalArgumentException, so a single search without a
        // result, or with a non-Lucene one, fails the whole request rather than being skipped.
        Assert.notNull(search.getResult(), "Search has not any result yet");
        Assert.isInstanceOf(LuceneSearchResult.class, search.getResult());
        LuceneSearchResult<?, ?> result = (LuceneSearchResult<?, ?>) search.getResult();

        // A search whose title cannot be resolved also fails the request, here with
        // IllegalStateException.
        Text searchTitle = searchTitleResolver.resolveText(search, currentDepartment, locale).orElseThrow(IllegalStateException::new);
        // The link carries the localized title and the raw query that the Lucene result reports as
        // used, under the public context path plus "search".
        final String url = new UrlCreator()
                .contextPath(publicContextPath.get())
                .path("search")
                .addParameter("title", searchTitle.localize(translator, currentDepartment, locale))
                .addParameter("finalRawQuery", result.getUsedRawQuery())
                .build();

        return new SearchHistoryEntryDto(search, searchTitle, url, createConverter(currentDepartment));
    }

    /**
     * The lambda captures the department, so the DTO can map fields later, while it is being
     * serialized, without knowing the department itself.
     */
    private Converter<SearchField, ViewableSearchField> createConverter(Department department) {
        return searchField -> departmentedSearchFieldToViewableSearchFieldConverter.apply(department, searchField);
    }

    @AllArgsConstructor
    private static class SearchHistoryEntryDto {

        private final Search<MapBackedParams, ?> search;

        private final Text searchTitle;

        private final String url;

        /**
         * Kept out of the JSON; only getQt uses it.
         */
        @JsonIgnore
        private final Converter<SearchField, ViewableSearchField> converter;

        public Date getDate() {
            return search.getDate();
        }

        public Text getTitle() {
            return searchTitle;
        }

        /**
         * QT is read from the result's params, not from the search itself, and is returned as a
         * rebuilt copy.
         */
        public Restriction<?> getQt() {
            Restriction<SearchField> searchFieldRestriction = search.getResult().getParams().get(CoreSearchParams.QT);
            return map(searchFieldRestriction);
        }

        public String getUrl() {
            return url;
        }

        public int getTotalElements() {
            return search.getResult().getTotalElements();
        }

        /**
         * Rebuilds the tree bottom-up. Conjunction and Disjunction are tested before the general
         * Junction, so each is collected back into its own type. A null restriction matches no
         * branch and comes back as null.
         */
        private Restriction<?> map(Restriction<?> restriction) {
            if (restriction instanceof Conjunction) {
                return ((Conjunction<?>) restriction).getItems().stream()
                        .map(this::map)
                        .collect(Conjunction.restrictionsToConjunctionCollector());
            } else if (restriction instanceof Disjunction) {
                return ((Disjunction<?>) restriction).getItems().stream()
                        .map(this::map)
                        .collect(Disjunction.restrictionsToDisjunctionCollector());
            } else if (restriction instanceof Junction) {
                return ((Junction<?>) restriction).getItems().stream()
                        .map(this::map)
                        .collect(Junction.restrictionsToJunctionCollector());
            } else if (restriction instanceof Not) {
                // The negation is kept, and only its inner restriction is mapped.
                return new Not<>(map(((Not<?>) restriction).getValue()));
            } else if (restriction instanceof RawRestriction) {
                // Raw restrictions hold no field to convert, so they pass through as they are.
                return restriction;
            } else if (restriction instanceof Term && ((Term<?>) restriction).getField() instanceof SearchField) {
                // For example, a term on a search field F with matcher M becomes a term on the
                // viewable form of F for the current department, still with M.
                Term<SearchField> term = (Term<SearchField>) restriction;
                ViewableSearchField viewableSearchField = converter.convert(term.getField());
                return new Term<>(viewableSearchField, term.getMatcher());
            } else {
                // Anything else, such as a term whose field is not a SearchField, is returned
                // untouched.
                return restriction;
            }
        }

    }

}
