/*
 * Turns legacy /documents URLs into redirects to a record's page, with every target prefixed by
 * the public context path. A numeric path loads the record by kinded id and redirects to its
 * record path. A path of letters followed by at least three digits is parsed into a kinded id by
 * getKindedIdFromField01 and redirected to the numeric form, so the record is loaded only in the
 * follow-up request. An isbn query instead runs a record search and redirects to the single record
 * it finds.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.search.ConvertingStandardSearch;
import cz.sollania.portaro.record.search.SearchServiceBackedSearch;
import cz.sollania.portaro.search.CacheMode;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.InternalSearchResult;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PagedSearchResult;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchService;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.bot.BotFinder;
import cz.sollania.portaro.web.client.WebClientRequest;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Slf4j
@RequiredArgsConstructor
@RequestMapping
public class DocumentPageController extends GenericPageController {

    @NonNull private final ByIdLoadable<Record, Integer> nonDetailedDocumentByKindedIdLoader;
    @NonNull private final ByIdLoadable<@NonNull UUID, String> recordIdByField1ValueLoader;
    @NonNull private final Provider<@NonNull String> publicContextPath;
    @NonNull private final BotFinder botFinder;
    @NonNull private final SearchService<InternalSearchResult<String, MapBackedParams, RangePaging>, MapBackedParams>
            recordSearchService;
    @NonNull private final Converter<List<String>, List<Record>> nonDetailedSearchResultConverter;

    /**
     * The regex limits this mapping to all-digit ids, so it cannot overlap the kpwIdZaz mapping,
     * whose pattern needs at least one letter, underscore, colon or dash before the digits.
     */
    @GetMapping("/documents/{id:^[0-9]+$}")
    public ModelAndView showDocument(@PathVariable("id") Integer id) {
        Record record = nonDetailedDocumentByKindedIdLoader.getById(id);

        String url = publicContextPath.get() + PortaroUrls.getRecordPath(record);
        return ModelAndPageViewFactory.redirect(url);
    }

    /**
     * Redirects a request by a field 001 value (kpwIdZaz) to the document page by kinded id.
     * Requests from bots are refused.
     */
    @GetMapping("/documents/{kpwIdZaz:^[a-zA-Z_:-]+[0-9][0-9][0-9]+$}")
    public ModelAndView showByKpwId(@PathVariable("kpwIdZaz") String kpwIdZaz,
                                    WebClientRequest clientRequest)
    {
        // The bot check runs before any parsing, so a refused request never reaches
        // getKindedIdFromField01.
        if (!botFinder.isProbablyHuman(clientRequest)) {
            throw new AccessDeniedException(Texts.ofNative("Bots have no access to this url"));
        }
        log.warn("Request to document detail by /documents and kpwidzaz from user agent: {}", clientRequest.getUserAgent());
        Integer kindedId = getKindedIdFromField01(kpwIdZaz);
        // The redirect targets the numeric /documents path, so the record itself is loaded by
        // showDocument in the next request, not here.
        String url = publicContextPath.get() + "/documents/" + kindedId;
        return ModelAndPageViewFactory.redirect(url);
    }

    @GetMapping(value = "/documents", params = "isbn")
    public ModelAndView showByIsbn(@RequestParam("isbn") String isbnString,
                                   @CurrentDepartment Department currentDepartment,
                                   UserAuthentication currentAuth
    ) {
        // The one value is searched as ISBN or ISSN, and only records of the document subkind are
        // considered.
        MapBackedParams params = MapBackedParams.build(StaticParamsModifier.of(
                CoreSearchParams.SUBKIND, List.of("document"),
                RecordConstants.SearchParams.ISBN_OR_ISSN, isbnString));
        var convertingSearch = ConvertingStandardSearch.of(
                new SearchServiceBackedSearch(recordSearchService),
                nonDetailedSearchResultConverter);

        // Only two hits are fetched, and caching is off, so each lookup hits the search service.
        // fetch stores its result in the search object, and getLastResult reads it afterwards, so
        // these two calls must stay in this order.
        convertingSearch.fetch(params, RangePaging.forFirstTwo(),
                currentAuth, currentDepartment, CacheMode.NONE);
        PagedSearchResult<Record, RangePaging> result = convertingSearch.getLastResult();
        // Fetching two rather than one lets a second match appear in the content handed to
        // requireSingle, whose message names the searched isbn.
        Record record = DataUtils.requireSingle(result.content(), Record.class, "isbn = %s".formatted(isbnString));
        String url = publicContextPath.get() + PortaroUrls.getRecordPath(record);
        return ModelAndPageViewFactory.redirect(url);
    }

    /**
     * The branches are tried in order, and every prefix is stripped by trimLeadingNonNumbers.
     * Seven or more digits, or fewer digits with a leading zero, lose their first two digits. Any
     * other digit run is kept whole. A string that matches no branch throws
     * UnsupportedOperationException. A kept digit run too long for an int makes Integer.parseInt
     * throw NumberFormatException.
     */
    @Deprecated
    public static Integer getKindedIdFromField01(String input) {
        String kindedId;
        // For "kpw01234567", eight digits match here, trimming gives "01234567", and dropping two
        // digits returns 234567.
        if (input.matches("^[a-zA-Z_:-]*[0-9]{7}[0-9]*$")) {
            input = trimLeadingNonNumbers(input);
            kindedId = input.substring(2);
        }
        else if (input.matches("^[a-zA-Z_:-]*0[0-9][0-9]+$")) {
            input = trimLeadingNonNumbers(input);
            kindedId = input.substring(2);
        }
        else if (input.matches("^[a-zA-Z_:-]*[0-9]+$")) {  // 80187
            input = trimLeadingNonNumbers(input);
            kindedId = input;
        }
        else {
            throw new UnsupportedOperationException("Invalid field 001 format %s".formatted(input));
        }
        return Integer.parseInt(kindedId);
    }

    /**
     * Callers pass only strings that matched a pattern ending in a digit, so the loop stops before
     * the string is empty. A string with no digit would end in StringIndexOutOfBoundsException
     * from charAt(0).
     */
    @Deprecated
    public static String trimLeadingNonNumbers(String input) {
        while(!Character.isDigit(input.charAt(0))) {
            input = input.substring(1);
        }
        return input;
    }

}
