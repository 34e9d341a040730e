/*
 * Serves the search API under /api/search: it fills default params, lets a SearchFactory chosen
 * from those params build a search, fetches one page and stores the search. It then checks the
 * caller's rights for each searched kind, logs the search and returns a view DTO. The handler
 * changes customParams in place, so the defaults set at its start (empty TYPE, document plus
 * authority KIND) are what getFinalPageSize, the security checks, log and the view factory read
 * later. Page size comes from the request parameter, then a per-kind cookie, then a default, and
 * form-type searches write it back into that cookie.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.AllProvidingRepository;
import cz.sollania.portaro.commons.object.repo.Repository;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.loan.LoanSecurityActions;
import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.logging.SearchAction;
import cz.sollania.portaro.payment.PaymentSecurityActions;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.factory.SearchFactory;
import cz.sollania.portaro.search.factory.SearchFactoryResolver;
import cz.sollania.portaro.search.keywords.SearchedKeywordsSaver;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.view.SearchViewFactory;
import cz.sollania.portaro.search.view.ViewableSearchDto;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.view.web.ratelimit.RateLimited;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import static cz.sollania.portaro.search.CoreSearchParams.DEPARTMENT;
import static cz.sollania.portaro.search.CoreSearchParams.FINAL_RAW_QUERY;
import static cz.sollania.portaro.search.CoreSearchParams.KIND;
import static cz.sollania.portaro.search.CoreSearchParams.Q;
import static cz.sollania.portaro.search.CoreSearchParams.QT;
import static cz.sollania.portaro.search.CoreSearchParams.TYPE;

@RequestMapping("/api/search")
@ResponseBody
@RequiredArgsConstructor
public class SearchApiController extends GenericApiController {

    /**
     * Cookie holding the remembered page size for every search that is not authority-only.
     */
    public static final String RECORD_PAGE_SIZE_COOKIE_NAME = "cz.sollania.portaro.search.PageSize";

    /**
     * Cookie holding the remembered page size for searches whose KIND is exactly authority.
     */
    public static final String AUTHORITY_PAGE_SIZE_COOKIE_NAME = "cz.sollania.portaro.search.authority.PageSize";

    /**
     * Upper bound for page size: a larger request parameter fails validation, while a larger
     * cookie value is only capped to this.
     */
    public static final int MAX_PAGE_SIZE = 50;

    private final @NonNull ActionSaver actionSaver;
    private final @NonNull SearchFactoryResolver searchFactoryResolver;
    /**
     * Used as the cookie path; an empty value makes the cookie path "/".
     */
    private final @NonNull Provider<@NonNull String> publicContextPath;
    /**
     * Receives every handled search, keyed by UUID, whatever its type or page.
     */
    private final @NonNull Repository<Search<? extends MapBackedParams, ?>, UUID> searchRepository;
    private final @NonNull Provider<Integer> defaultPageSizeProvider;
    private final @NonNull SearchViewFactory searchViewFactory;
    /**
     * Receives only first-page searches of type global or complex.
     */
    private final @NonNull AllProvidingRepository<Search<MapBackedParams, ?>, UUID> searchHistory;
    private final @NonNull SearchedKeywordsSaver searchedKeywordsSaver;

    @RequestMapping
    @RateLimited("search")
    public ViewableSearchDto<?, ?> search(
        MapBackedParams customParams,
        @RequestParam(value = "pageNumber", defaultValue = "1") int pageNumber,
        @RequestParam(value = "pageSize", required = false) @Nullable Integer pageSize,
        @RequestParam(value = "exports", defaultValue = "") List<String> exports,
        @CookieValue(value = RECORD_PAGE_SIZE_COOKIE_NAME, required = false) @Nullable Integer cookieRecordPageSize,
        @CookieValue(value = AUTHORITY_PAGE_SIZE_COOKIE_NAME, required = false) @Nullable Integer cookieAuthorityPageSize,
        @CurrentDepartment Department currentDepartment,
        UserAuthentication currentAuth,
        Locale locale,
        HttpSession session,
        HttpServletResponse response
    ) {

        // After this TYPE is never null, so type.equals below and the switch in log cannot meet
        // null; an empty type matches no form type, so it saves no cookie and in log falls through
        // to the raw-query or keyword branches.
        if (!customParams.has(TYPE)) {
            customParams.set(TYPE, "");
        }

        // default kinds: documents and authorities
        if (!customParams.has(KIND)) {
            customParams.set(KIND, List.of("document", "authority"));
        }

        // The factory is resolved only after the defaults, so a request with no KIND gets the
        // factory for documents plus authorities.
        SearchFactory searchFactory = searchFactoryResolver.resolve(customParams);

        AbstractStandardSearch<MapBackedParams, ?> search = searchFactory.createSearch(customParams, currentDepartment, locale, exports);

        // Must run after the KIND default, because getFinalPageSize reads the KIND list without a
        // null check; it may also add a Set-Cookie header to the response.
        int finalPageSize = getFinalPageSize(customParams, pageSize, cookieRecordPageSize, cookieAuthorityPageSize, response);

        // pageNumber is 1-based and defaults to 1; the range pairs it with the size worked out
        // above.
        search.fetch(customParams, new Range(pageNumber, finalPageSize), currentDepartment);

        String type = customParams.get(TYPE);
        // Only page 1 is recorded, so moving to page 2 or later of the same query adds nothing
        // more to the history.
        if (pageNumber == 1 && (ObjectUtil.nullSafeEquals(type, "global") || ObjectUtil.nullSafeEquals(type, "complex"))) {
            searchHistory.save(search);
        }

        searchRepository.save(search);

        // Keywords are saved for every global search that has Q, on any page, unlike the history
        // entry above.
        if (type.equals("global") && customParams.has(Q)) { // store searched keywords
            searchedKeywordsSaver.save(customParams.get(Q));
        }

        // Each kind needs its own right: for example KIND ["document", "user"] needs RECORDS_SHOW
        // and user rights for every department, and the first missing right throws, so no DTO is
        // returned.
        List<String> kind = customParams.get(KIND);
        if (kind.contains("document") || kind.contains("authority")) {
            securityManager.throwIfCannot(RecordSecurityActions.RECORDS_SHOW, currentAuth, currentDepartment, null);
        }

        if (kind.contains("exemplar")) {
            securityManager.throwIfCannot(ExemplarSecurityActions.EXEMPLARS_PAGE_SHOW, currentAuth, currentDepartment, null);
        }

        if (kind.contains("user")) {
            // check every searched department
            List<Department> searchedDepartments = ObjectUtil.castedGetOrNull(search.getResult().getParams(), MapBackedParams.class, params -> params.get(DEPARTMENT));
            // The departments come from the fetched result's params, not from the request; if none
            // are there, Assert.notNull throws IllegalArgumentException with this message.
            Assert.notNull(searchedDepartments, "Cannot search users without specifying departments");
            // Each searched department is checked separately as the target, so one department the
            // caller may not see fails the whole request.
            searchedDepartments.forEach(searchedDepartment -> securityManager.throwIfCannot(SecurityActions.USERS_SHOW_OF_DEPARTMENT, currentAuth, currentDepartment, searchedDepartment));
        }

        if (kind.contains("payment")) {
            securityManager.throwIfCannot(PaymentSecurityActions.PAYMENTS_SHOW, currentAuth, currentDepartment, null);
        }

        if (kind.contains("file")) {
            securityManager.throwIfCannot(SecurityActions.FILES_SHOW, currentAuth, currentDepartment, null);
        }

        if (kind.contains("loan")) {
            securityManager.throwIfCannot(LoanSecurityActions.LOAN_SEARCH, currentAuth, currentDepartment, null);
        }

        if (kind.contains("message")) {
            securityManager.throwIfCannot(SecurityActions.MESSAGE_SEARCH, currentAuth, currentDepartment, null);
        }

        // Logging runs only after all permission checks have passed.
        log(customParams, session);

        return searchViewFactory.create(search, customParams, type, currentDepartment, currentAuth, locale);
    }

    /**
     * Writes at most one SearchAction, labelled by the first matching case: authority-only KIND,
     * then a non-empty TYPE, then FINAL_RAW_QUERY, then Q.
     */
    public void log(MapBackedParams customParams, HttpSession session) {
        // An authority-only search is logged with this label whatever its TYPE, so a global search
        // over authorities alone never reaches the global case.
        if (customParams.has(KIND) && customParams.<List<String>>get(KIND).size() == 1 && customParams.<List<String>>get(KIND).contains("authority")) {
            actionSaver.logAction(new SearchAction(session.getId(), "AUTORITNI",
                customParams.get(Q)));
        } else if (StringUtil.hasLength(customParams.get(TYPE))) {
            // A type outside these three, for example "fields", logs nothing, and the
            // FINAL_RAW_QUERY and Q branches are skipped as well because this branch was already
            // taken.
            switch (customParams.<String>get(TYPE)) {
                case "global" -> actionSaver.logAction(new SearchAction(session.getId(), "JEDNORADKOVE",
                    customParams.get(Q)));
                // The form query is logged as the QT restriction's toString, or null when QT is
                // absent.
                case "complex" -> actionSaver.logAction(new SearchAction(session.getId(), "SEARCH_FORM",
                    Optional.ofNullable(customParams.<Restriction>get(QT))
                        .map(Object::toString).orElse(null)));
                case "by-authority" -> actionSaver.logAction(new SearchAction(session.getId(), "PODLE_AUTORITY",
                    customParams.get(Q)));
                default -> {
                }
            }
        } else if (customParams.has(FINAL_RAW_QUERY)) {
            actionSaver.logAction(new SearchAction(session.getId(), "GENERAL_BY_FINAL_LQUERY",
                customParams.get(FINAL_RAW_QUERY)));
        } else if (customParams.has(Q)) {
            actionSaver.logAction(new SearchAction(session.getId(), "GENERAL_BY_KEYWORDS",
                customParams.get(Q)));
        }
    }

    /**
     * Worked example: KIND ["authority"], no pageSize, authority cookie 80 gives min(80, 50) = 50;
     * with type "global" a cookie holding 50 is then written. KIND ["document"] with no parameter
     * and no cookie takes defaultPageSizeProvider instead.
     */
    private int getFinalPageSize(
        MapBackedParams params,
        @Nullable Integer pageSize,
        @Nullable Integer cookieRecordPageSize,
        @Nullable Integer cookieAuthorityPageSize,
        HttpServletResponse response
    ) {
        // validation
        Assert.state(pageSize == null || pageSize > 0, "Search pageSize parameter must be greater than 0");
        // Both checks use Assert.state, so an out-of-range pageSize such as 0 or 51 ends the
        // request with IllegalStateException before anything is fetched.
        Assert.state(pageSize == null || pageSize <= MAX_PAGE_SIZE, "Search pageSize parameter limit is %s".formatted(MAX_PAGE_SIZE));

        // A zero or negative cookie value is rejected with an exception rather than ignored in
        // favour of the default.
        Assert.state(cookieRecordPageSize == null || cookieRecordPageSize > 0, "Search record pageSize cookie must be greater than 0");
        Assert.state(cookieAuthorityPageSize == null || cookieAuthorityPageSize > 0, "Search authority pageSize cookie must be greater than 0");

        // Falls back to "" so the Set.contains checks below never get null.
        String type = ObjectUtil.firstNotNull(params.get(TYPE), "");
        int finalPageSize;
        // Same authority-only test as in log, so the authority cookie and the fixed default apply
        // only when KIND has exactly this one entry.
        if (params.<List<String>>get(KIND).size() == 1 && params.<List<String>>get(KIND).contains("authority")) { // search for authorities
            if (pageSize != null) { // pageSize given in request parameters
                finalPageSize = pageSize;
            } else {
                if (NumberUtil.isPositive(cookieAuthorityPageSize)) { // user has cookie set
                    finalPageSize = Math.min(cookieAuthorityPageSize, MAX_PAGE_SIZE);
                } else { // take default
                    // Authority-only searches use a fixed 30; the others ask
                    // defaultPageSizeProvider.
                    finalPageSize = 30;
                }
            }

            // The cookie is also written when the size came from the request parameter, so an
            // explicit pageSize=20 on a form search becomes the remembered value for later
            // requests.
            if (Set.of("global", "by-authority", "fields", "complex").contains(type)) { // pokud je ten typ ze search formu
                savePageSizeToCookie(finalPageSize, AUTHORITY_PAGE_SIZE_COOKIE_NAME, response);
            }

        } else {

            if (pageSize != null) { // pageSize given in request parameters
                finalPageSize = pageSize;
            } else {
                if (NumberUtil.isPositive(cookieRecordPageSize)) { // user has cookie set
                    finalPageSize = Math.min(cookieRecordPageSize, MAX_PAGE_SIZE);
                } else {
                    finalPageSize = defaultPageSizeProvider.get();
                }
            }

            // Same form-type rule as above, but it writes the record cookie.
            if (Set.of("global", "by-authority", "fields", "complex").contains(type)) { // pokud je ten typ ze search formu
                savePageSizeToCookie(finalPageSize, RECORD_PAGE_SIZE_COOKIE_NAME, response);
            }
        }

        return finalPageSize;
    }

    private void savePageSizeToCookie(int pageSize, String cookieName, HttpServletResponse response) {
        Cookie cookie = new Cookie(cookieName, String.valueOf(pageSize));
        // 60 * 60 * 24 * 90 = 7,776,000 seconds.
        cookie.setMaxAge(60 * 60 * 24 * 90); // 90 dni
        cookie.setPath(publicContextPath.get().isEmpty() ? "/" : publicContextPath.get());
        response.addCookie(cookie);
    }
}
