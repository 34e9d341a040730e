/*
 * Serves /api/search. It fills in a default search type and kind, resolves a search factory from
 * the parameters, then builds the search and fetches one page of it. Message searches use keyset
 * paging that can be restored from stored positions, and every other type uses numbered range
 * paging. The page size comes from the explicit parameter, then a page-size cookie, then a
 * default; it is bounded by a limit tied to the detail level and may be written back to a cookie.
 * Permission checks per kind run after the fetch, because the user check reads departments from
 * the fetched search. The search is then logged and returned as a view DTO.
 */
package cz.sollania.portaro.view.web.rest.search;

import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.logging.SearchAction;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.AllProvidingRepository;
import cz.sollania.portaro.commons.object.repo.Repository;
import cz.sollania.portaro.commons.object.repo.SingleValueRepository;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.file.security.FileSecurityActions;
import cz.sollania.portaro.loan.LoanSecurityActions;
import cz.sollania.portaro.loan.ill.IllLoanSecurityActions;
import cz.sollania.portaro.payment.PaymentSecurityActions;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CacheMode;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.DetailLevel;
import cz.sollania.portaro.search.KeysetPaging;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Paging;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.factory.SearchFactory;
import cz.sollania.portaro.search.factory.SearchFactoryResolver;
import cz.sollania.portaro.search.keywords.SearchedKeywordsSaver;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.view.SearchViewFactory;
import cz.sollania.portaro.search.view.ViewableSearchDto;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.view.ViewFormat;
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

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/search")
@ResponseBody
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
public class SearchApiController extends GenericApiController {

	/**
	 * Cookies that remember the page size, kept separately for authority-only searches and for all
	 * other searches; getFinalPageSize reads them and savePageSizeToCookie writes them.
	 */
	public static final String RECORD_PAGE_SIZE_COOKIE_NAME = "cz.sollania.portaro.search.PageSize";
	public static final String AUTHORITY_PAGE_SIZE_COOKIE_NAME = "cz.sollania.portaro.search.authority.PageSize";

	/**
	 * Largest allowed pageSize for each detail level: ID and HEADER allow 5000 and FULL allows
	 * 100. Cookie values are capped at the same limits.
	 */
	public static final int ID_MAX_PAGE_SIZE = 5_000;
	public static final int HEADER_MAX_PAGE_SIZE = 5_000;
	public static final int COMMON_MAX_PAGE_SIZE = 100; 

	@NonNull ActionSaver actionSaver;
	@NonNull SearchFactoryResolver searchFactoryResolver;
	@NonNull Provider<@NonNull String> publicContextPath;
	/**
	 * Every fetched search is saved here under its UUID, whatever its type or page.
	 */
	@NonNull Repository<Search<? extends MapBackedParams, ?, ? extends Paging>, UUID> searchRepository;
	/**
	 * Default page size for non-authority searches when neither the parameter nor a cookie
	 * supplies one.
	 */
	@NonNull Provider<@NonNull Integer> defaultPageSizeProvider;
	@NonNull SearchViewFactory searchViewFactory;
	/**
	 * Receives only the first page of global and complex searches.
	 */
	@NonNull AllProvidingRepository<Search<MapBackedParams, ?, ? extends Paging>, UUID> searchHistory;
	@NonNull SearchedKeywordsSaver searchedKeywordsSaver;
	/**
	 * Restores keyset paging from the afterPosition or beforePosition string sent by the client.
	 */
	@NonNull SingleValueRepository<Paging, String> pagingParamsRepository;

	/**
	 * Runs one search request: default params, fetch, save, permission checks, logging and view
	 * creation, in that order.
	 */
	@RequestMapping
	@RateLimited("search")
	public ViewableSearchDto<?, ?> search(
			MapBackedParams customParams,
			@RequestParam(value = "pageNumber", defaultValue = "1", required = false) Integer pageNumber,
			@RequestParam(value = "afterPosition", required = false) String afterPosition,
			@RequestParam(value = "beforePosition", required = false) String beforePosition,
			@RequestParam(value = "pageSize", required = false) @Nullable Integer pageSize,
			@RequestParam(value = "exports", defaultValue = "") List<String> exports,
			@RequestParam(value="cache", defaultValue = "none") CacheMode cache,
			@RequestParam(value = "detailLevel", defaultValue = "full") DetailLevel detailLevel,
			@RequestParam(value = "viewFormat", defaultValue = "standard") ViewFormat viewFormat,
			@RequestParam(value = "sorting", required = false) SortingItem sorting,
			@CookieValue(value=RECORD_PAGE_SIZE_COOKIE_NAME, required = false) @Nullable Integer cookieRecordPageSize,
			@CookieValue(value=AUTHORITY_PAGE_SIZE_COOKIE_NAME, required = false) @Nullable Integer cookieAuthorityPageSize,
			@CurrentDepartment Department ctx,
			UserAuthentication currentAuth,
			Locale locale,
			HttpSession session,
			HttpServletResponse response) {

		// An empty TYPE stands for no named search type, and it keeps the later type.equals call
		// and the log switch from getting null.
		if(!customParams.hasNotNull(CoreSearchParams.TYPE))
			customParams.set(CoreSearchParams.TYPE, "");

		// Without a KIND the search is treated as a record search, for both factory resolution and
		// the permission checks.
		if (!customParams.hasNotNull(CoreSearchParams.KIND)) {
			customParams.set(CoreSearchParams.KIND, List.of("record"));
		}

		// The factory fixes the paging type, which searchWithPaging then relies on in its
		// unchecked casts.
		SearchFactory<? extends Paging> searchFactory = searchFactoryResolver.resolve(customParams);

		Search<MapBackedParams, ?, ? extends Paging> search = searchWithPaging(
				customParams,
				sorting,
				pageNumber,
				afterPosition,
				beforePosition,
				pageSize,
				cache,
				detailLevel,
				cookieRecordPageSize,
				cookieAuthorityPageSize,
				ctx,
				currentAuth,
				response,
				searchFactory
		);

		String type = customParams.get(CoreSearchParams.TYPE);
		// History is saved only for the first page, which means pageNumber 1 and no positions. For
		// example, pageNumber=2, or pageNumber=1 with afterPosition set, is not saved.
		if (isFirstPage(pageNumber, afterPosition, beforePosition) && (ObjectUtil.nullSafeEquals(type, "global") || ObjectUtil.nullSafeEquals(type, "complex"))) {
			searchHistory.save(search);
		}
		searchRepository.save(search);

		// Keywords are recorded only for global searches that have a q value.
		if (type.equals("global") && customParams.hasNotNull(CoreSearchParams.Q)) {
			searchedKeywordsSaver.save(customParams.get(CoreSearchParams.Q));
		}

		List<String> kind = customParams.get(CoreSearchParams.KIND);
		if(kind.contains("record")) {
			// For records, ID and HEADER detail levels need only the headers permission, while
			// FULL needs the full records permission.
			switch (detailLevel) {
				case ID, HEADER -> securityManager.throwIfCannot(RecordSecurityActions.RECORD_HEADERS_SHOW, currentAuth, ctx, null);
				case FULL -> securityManager.throwIfCannot(RecordSecurityActions.RECORDS_SHOW, currentAuth, ctx, null);
			}
		}
		if(kind.contains("exemplar")) {
			securityManager.throwIfCannot(ExemplarSecurityActions.EXEMPLARS_PAGE_SHOW, currentAuth, ctx, null);
		}
		if(kind.contains("user")) {
			// User searches are checked against the departments in the search's last complete
			// params. If no department list is found there, the assertion throws
			// IllegalArgumentException.
			List<Department> searchedDepartments = ObjectUtil.castedGetOrNull(search.getLastCompleteParams(), MapBackedParams.class, m -> m.<List<Department>>get(CoreSearchParams.DEPARTMENT));
			Assert.notNull(searchedDepartments, "Cannot search users without specifying departments");

			// Each searched department is checked on its own, so access to one department does not
			// cover another.
			searchedDepartments.forEach(dep -> securityManager.throwIfCannot(SecurityActions.USERS_SHOW_OF_DEPARTMENT, currentAuth, ctx, dep));
		}
		if(kind.contains("payment")) {
			securityManager.throwIfCannot(PaymentSecurityActions.PAYMENTS_SHOW_ALL, currentAuth, ctx, null);
		}
		if(kind.contains("file")) {
			securityManager.throwIfCannot(FileSecurityActions.FILES_SHOW, currentAuth, ctx, null);
		}
		if(kind.contains("loan")) {
			securityManager.throwIfCannot(LoanSecurityActions.LOAN_SEARCH, currentAuth, ctx, null);
		}
		if(kind.contains("seeking")) {
			securityManager.throwIfCannot(IllLoanSecurityActions.SEEKING_SEARCH, currentAuth, ctx);
		}
		if(kind.contains("message")) {
			securityManager.throwIfCannot(SecurityActions.MESSAGE_SEARCH, currentAuth, ctx, null);
		}
		
		// Logging is reached only if none of the checks above threw.
		log(customParams, session);

		return searchViewFactory.create(search, customParams, type, viewFormat, ctx, currentAuth, locale, exports);
	}

	/**
	 * True only for pageNumber 1 with neither position set; a null pageNumber gives false.
	 */
	private static boolean isFirstPage(Integer pageNumber, String after, String before) {
		return pageNumber != null && pageNumber == 1 && after == null && before == null;
	}

	/**
	 * Creates the search, computes the page size (which may also set a cookie) and fetches with
	 * paging chosen by type and positions.
	 */
	private <PAGING extends Paging> @NonNull Search<MapBackedParams, ?, PAGING> searchWithPaging(MapBackedParams customParams, SortingItem customSorting, Integer pageNumber, String after, String before, @Nullable Integer pageSize, @NonNull CacheMode cache, @NonNull DetailLevel detailLevel, @Nullable Integer cookieRecordPageSize, @Nullable Integer cookieAuthorityPageSize, Department ctx, UserAuthentication currentAuth, HttpServletResponse response, SearchFactory<PAGING> searchFactory) {
		AbstractStandardSearch<MapBackedParams, ?, PAGING> search = searchFactory.createSearch(customParams, currentAuth, ctx, detailLevel);

		// Computed before the branch even when keyset continuation ignores it, so validation and
		// cookie writing still happen.
		int finalPageSize = getFinalPageSize(customParams, pageSize, cookieRecordPageSize, cookieAuthorityPageSize, detailLevel, response);

		// Continuing a message search: paging is restored from the position string, and paging
		// backwards reverses the sorting.
		if ((after != null || before != null) && customParams.hasNotNull(CoreSearchParams.TYPE) && customParams.get(CoreSearchParams.TYPE).equals("message-search")) {
			PAGING paging = resolvePaging(after, before);
			SortingItem sorting = resolveSorting(customSorting, before);
			search.fetch(paging, sorting, customParams, currentAuth, ctx, cache);
		}
		else if (customParams.hasNotNull(CoreSearchParams.TYPE) && customParams.get(CoreSearchParams.TYPE).equals("message-search")) {
			// First page of a message search starts keyset paging with the final page size. The
			// cast assumes that the factory's paging type matches.
			search.fetch((PAGING) KeysetPaging.forFirstPage(finalPageSize), customSorting, customParams, currentAuth, ctx, cache);
		}
		else {
			// All other searches use numbered range paging, for example pageNumber 3 with size 20.
			search.fetch((PAGING) new RangePaging(pageNumber, finalPageSize), customSorting, customParams, currentAuth, ctx, cache);
		}
		return search;
	}

	/**
	 * Reverses the sorting only when paging backwards with an explicit sorting; a null sorting
	 * stays null.
	 */
	private SortingItem resolveSorting(@Nullable SortingItem customSorting, @Nullable String before) {
		if (before != null && customSorting != null) {
            return customSorting.reverse();
		}
		return customSorting;
	}

	/**
	 * If after is set it is used alone: when it cannot be restored there is no fallback to before,
	 * and orElseThrow throws NoSuchElementException. The same exception comes when neither
	 * position is set.
	 */
	private <PAGING extends Paging> PAGING resolvePaging(@Nullable String after, @Nullable String before) {
		Paging paging = Optional.ofNullable(after)
				.or(() -> Optional.ofNullable(before))
				.flatMap(pagingParamsRepository::restore)
				.orElseThrow();
		return (PAGING) paging;
	}

	/**
	 * Picks one log category in priority order: an authority-only search with q, then the global,
	 * complex and by-authority types, then a final raw query, then plain keywords. Any other
	 * non-empty type logs nothing.
	 */
	public void log(MapBackedParams customParams, HttpSession session) {
		if (customParams.hasNotNull(CoreSearchParams.Q) && isSearchForAuthoritiesOnly(customParams)){
			actionSaver.logAction(new SearchAction(session.getId(), "AUTORITNI", customParams.get(CoreSearchParams.Q)));
		} else if (!customParams.get(CoreSearchParams.TYPE).equals("")){
			switch (customParams.<String>get(CoreSearchParams.TYPE)){
				case "global" -> actionSaver.logAction(new SearchAction(session.getId(), "JEDNORADKOVE", customParams.get(CoreSearchParams.Q)));
				// A complex search logs its QT value as a string, or null when QT is absent.
				case "complex" -> actionSaver.logAction(new SearchAction(session.getId(), "SEARCH_FORM", Optional.ofNullable(customParams.get(CoreSearchParams.QT)).map(Object::toString).orElse( null)));
				case "by-authority" -> actionSaver.logAction(new SearchAction(session.getId(), "PODLE_AUTORITY", customParams.get(CoreSearchParams.Q)));
			}
		} else if (customParams.hasNotNull(CoreSearchParams.FINAL_RAW_QUERY)){
			actionSaver.logAction(new SearchAction(session.getId(), "GENERAL_BY_FINAL_LQUERY", customParams.get(CoreSearchParams.FINAL_RAW_QUERY)));
		} else if (customParams.hasNotNull(CoreSearchParams.Q)){
			actionSaver.logAction(new SearchAction(session.getId(), "GENERAL_BY_KEYWORDS", customParams.get(CoreSearchParams.Q)));
		}
	}

	/**
	 * Precedence is the pageSize parameter, then the matching cookie capped at the limit, then 30
	 * for authority-only searches or the provider's default otherwise. For example, FULL with no
	 * parameter and a cookie of 500 gives min(500, 100) = 100.
	 */
	private int getFinalPageSize(
			MapBackedParams p,
			@Nullable Integer pageSize,
			@Nullable Integer cookieRecordPageSize,
			@Nullable Integer cookieAuthorityPageSize,
			@NonNull DetailLevel detailLevel,
			HttpServletResponse response
			) {

		String type = ObjectUtil.firstNotNull(p.get(CoreSearchParams.TYPE),"");

		int pageSizeLimit = resolvePageSizeLimitForDetailLevel(detailLevel);

		// Assert.state throws IllegalStateException, so a pageSize of 0 or above the limit fails
		// the request instead of being clamped.
		Assert.state(pageSize == null || pageSize > 0, "Search pageSize parameter must be greater than 0");
		Assert.state(pageSize == null || pageSize <= pageSizeLimit, "Search pageSize parameter limit is " + pageSizeLimit);

		// A zero or negative cookie value also fails the request.
		Assert.state(cookieRecordPageSize == null || cookieRecordPageSize > 0, "Search record pageSize cookie must be greater than 0");
		Assert.state(cookieAuthorityPageSize == null || cookieAuthorityPageSize > 0, "Search authority pageSize cookie must be greater than 0");

		int finalPageSize;
		if(isSearchForAuthoritiesOnly(p)){
			if(pageSize != null)
				finalPageSize = pageSize;
			else if(NumberUtil.isPositive(cookieAuthorityPageSize))
				finalPageSize = Math.min(cookieAuthorityPageSize, pageSizeLimit);
			else
				finalPageSize = 30;

			// The chosen size is remembered only for these four search types, for example not for
			// message-search or an empty type.
			if(Set.of("global", "by-authority", "fields", "complex").contains(type))
				savePageSizeToCookie(finalPageSize, AUTHORITY_PAGE_SIZE_COOKIE_NAME, response);
		}else{
			if(pageSize != null)
				finalPageSize = pageSize;
			else if(NumberUtil.isPositive(cookieRecordPageSize))
				finalPageSize = Math.min(cookieRecordPageSize, pageSizeLimit);
			else
				finalPageSize = defaultPageSizeProvider.get();

			if(Set.of("global", "by-authority", "fields", "complex").contains(type))
				savePageSizeToCookie(finalPageSize, RECORD_PAGE_SIZE_COOKIE_NAME, response);
		}

		return finalPageSize;
	}

	private int resolvePageSizeLimitForDetailLevel(DetailLevel detailLevel) {
		int pageSizeLimit;
        // Maps the detail level to its page-size limit.
        pageSizeLimit = switch (detailLevel) {
            case ID -> SearchApiController.ID_MAX_PAGE_SIZE;
            case HEADER -> SearchApiController.HEADER_MAX_PAGE_SIZE;
            case FULL -> SearchApiController.COMMON_MAX_PAGE_SIZE;
        };
		return pageSizeLimit;
	}

	private static boolean isSearchForAuthoritiesOnly(MapBackedParams customParams) {
		// True only when SUBKIND is exactly ["authority"]; ["authority", "document"] gives false.
		return customParams.hasNotNull(CoreSearchParams.SUBKIND) && customParams.<List<String>>get(CoreSearchParams.SUBKIND).size() == 1 && customParams.<List<String>>get(CoreSearchParams.SUBKIND).getFirst().equals("authority");
	}

	private void savePageSizeToCookie(int pageSize, String cookieName, HttpServletResponse response) {
		Cookie cookiePageSize = new Cookie(cookieName, String.valueOf(pageSize));
		cookiePageSize.setMaxAge((60*60*24*30*3)); // Gives validity of 3 months to Cookie.
		// Scopes the cookie to the public context path, or to "/" when that path is empty.
		cookiePageSize.setPath(!publicContextPath.get().isEmpty() ? publicContextPath.get() : "/");
		response.addCookie(cookiePageSize);
	}

}
