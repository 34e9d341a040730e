/*
 * Lists previous searches as history entries. Each search from the repository must already have a
 * paged result. It gets a localized title and a URL that carries that title and the raw query last
 * used. It is then wrapped in a DTO that Jackson serializes through its getters. The DTO holds a
 * converter bound to the current user and department, so the QT restriction tree, stored over
 * plain search fields, is rewritten into viewable fields only when getQt is called. Entries keep
 * the repository order, reversed when the client asks for "-date".
 */
package cz.sollania.portaro.view.web.rest.search;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualFunction;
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
import cz.sollania.portaro.search.PagedSearchResult;
import cz.sollania.portaro.search.Paging;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Disjunction;
import cz.sollania.portaro.search.restriction.FalseRestriction;
import cz.sollania.portaro.search.restriction.Not;
import cz.sollania.portaro.search.restriction.RawRestriction;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.TrueRestriction;
import cz.sollania.portaro.search.view.SearchTextResolver;
import cz.sollania.portaro.search.view.ViewableSearchField;
import cz.sollania.portaro.web.GenericApiController;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequiredArgsConstructor
@RequestMapping("/api/search-history")
@ResponseBody
public class SearchHistoryApiController extends GenericApiController {

    @NonNull
    private final Translator<Department> translator;
    @NonNull
    private final AllValuesProvider<Search<MapBackedParams, ?, ? extends Paging>> searchRepository;
    @NonNull
    private final SearchTextResolver searchTitleResolver;
    @NonNull
    private final Provider<@NonNull String> publicContextPath;
    @NonNull
    private final AuthenticatedContextualFunction<SearchField, Department, ViewableSearchField> departmentedSearchFieldToViewableSearchFieldConverter;

    @GetMapping
    public List<SearchHistoryEntryDto> query(@RequestParam(value = "sorting", required = false) String sorting, Locale locale, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // Every search from getAll is converted. A single search without a paged result therefore
        // fails the whole request through the assertions in toDto.
        List<SearchHistoryEntryDto> res = ListUtil.convert(
            searchRepository.getAll(), search -> toDto(locale, search, currentAuth, ctx)
        );
        // Only the exact value "-date" reverses the list. Any other value, or none, keeps the
        // order that getAll returned.
        if (Objects.equals(sorting, "-date")) {
            Collections.reverse(res);
        }
        return res;
    }

    private SearchHistoryEntryDto toDto(
        Locale locale,
        Search<MapBackedParams, ?, ? extends Paging> search,
        UserAuthentication currentAuth,
        Department ctx
    ) {
        // Spring's Assert throws IllegalArgumentException if the search has no result yet or its
        // result is not paged, before the cast below could fail.
        Assert.notNull(search.getLastResult(), "Search has not any result yet");
        Assert.isInstanceOf(PagedSearchResult.class, search.getLastResult());
        PagedSearchResult<?, ?> result = (PagedSearchResult<?, ?>) search.getLastResult();
        // A search for which no title resolves is treated as an illegal state and is not given an
        // empty title.
        Text searchTitle = searchTitleResolver.resolveText(search, ctx, locale).orElseThrow(IllegalStateException::new);
        // The link is built from the public context path plus "search". It carries two request
        // parameters: the title localized for this locale and department, and the raw query that
        // the last result actually used.
        String url = new UrlCreator()
            .contextPath(publicContextPath.get())
            .path("search")
            .addParameter("title", searchTitle.localize(translator, ctx, locale))
            .addParameter("finalRawQuery", result.usedRawQuery())
            .build();
        return new SearchHistoryEntryDto(
            search,
            searchTitle,
            url,
            createConverter(currentAuth, ctx)
        );
    }

    /**
     * Captures the user and department in a lambda, so the DTO can convert each Term's field later
     * without depending on authentication types.
     */
    private Converter<SearchField, ViewableSearchField> createConverter(UserAuthentication currentAuth, Department ctx) {
        return searchField -> departmentedSearchFieldToViewableSearchFieldConverter.getOn(searchField, currentAuth, ctx);
    }

    /**
     * Jackson exposes date, title, qt and url through the getters. The converter is JsonIgnore
     * because it only serves getQt.
     */
    @RequiredArgsConstructor
    public static class SearchHistoryEntryDto {

        private final Search<MapBackedParams, ?, ? extends Paging> search;
        private final Text searchTitle;
        private final String url;
        @JsonIgnore
        private final Converter<SearchField, ViewableSearchField> converter;

        public Date getDate() {
            return search.getDate();
        }

        public Text getTitle() {
            return searchTitle;
        }

        /**
         * Reads QT from the search's last dynamic params. An absent query yields null; otherwise
         * the whole tree is mapped again on every call.
         */
        public @Nullable Restriction<ViewableSearchField> getQt() {
            Restriction<SearchField> searchFieldRestriction = search.getLastDynamicParams().get(CoreSearchParams.QT);
            if (searchFieldRestriction == null) {
                return null;
            }
            return map(searchFieldRestriction);
        }

        public String getUrl() {
            return url;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        private Restriction<ViewableSearchField> map(@NonNull Restriction<? extends SearchField> restriction) {
            // The unchecked cast only narrows the wildcard so that the pattern cases can be typed
            // over SearchField.
            return switch ((Restriction<SearchField>) restriction) {
                case Conjunction<SearchField> conjunction -> conjunction.getItems().stream()
                    .map(this::map)
                    .collect(Conjunction.restrictionsToConjunctionCollector());
                case Disjunction<SearchField> disjunction -> disjunction.getItems().stream()
                    .map(this::map)
                    .collect(Disjunction.restrictionsToDisjunctionCollector());
                case Not<SearchField> not -> new Not<>(map(not.value()));
                case Term<SearchField> term ->{
                    // If the converter returns null for a term's field, this throws
                    // NullPointerException rather than building a term without a field.
                    ViewableSearchField viewableSearchField = Objects.requireNonNull(converter.convert(term.field()));
                    yield term.<ViewableSearchField>withField(viewableSearchField);
                }
                case FalseRestriction<SearchField> r -> r.remapField();
                case TrueRestriction<SearchField> r -> r.remapField();
                case RawRestriction<SearchField> r -> r.remapField();
                default -> throw new IllegalStateException("Unsupported restriction type " + restriction.getClass().getSimpleName());
            };
        }
    }
}
