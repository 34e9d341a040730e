/*
 * Builds the view model for an executed search. It resolves a title (with a fixed message code as
 * fallback) and an optional subtitle, then adds the sortings, forms, export links and follow-up
 * intents to offer, and the facets to expand. Most of these choices read the KIND list stored in
 * the search result's params. A single kind selects a kind-specific sorting list or export tag
 * pair. Document or authority kinds unlock the datasource-switch and record-creation intents, each
 * checked with the security manager. Creation rights are checked per fond when the params carry
 * fonds, otherwise per record kind.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.datasource.Datasource;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.ExportDescriptorLoader;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.editor2.record.RecordCreateParams;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondResolver;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.DefaultSettableSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.sorting.Sorting;
import cz.sollania.portaro.search.view.intent.DefinedActionIntent;
import cz.sollania.portaro.search.view.intent.Intent;
import cz.sollania.portaro.search.view.intent.ModifySearchParamsIntent;
import cz.sollania.portaro.search.view.intent.RequestNewIntent;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.view.domain.menu.MappedAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SearchViewFactory {

	@NonNull
	private final AllValuesProvider<Sorting> authoritySearchSortingLoader;

	@NonNull
	private final AllValuesProvider<Sorting> documentSearchSortingLoader;

	@NonNull
	private final AllValuesProvider<Sorting> exemplarSearchSortingLoader;

	@NonNull
	private final ContextualProvider<Department, @NonNull List<String>> defaultExpandedFacetsProvider;

	@NonNull
	private final ContextualProvider<Department, @NonNull String> serverUrlProvider;

	@NonNull
	private final ContextualProvider<Department, @NonNull List<Datasource>> allowedDatasetsProvider;

	@NonNull
	private final SearchTextResolver searchTitleResolver;

	@NonNull
	private final SearchTextResolver searchSubtitleResolver;

	@NonNull
	private final ExportDescriptorLoader exportDescriptorLoader;

	@NonNull
	private final SearchFormFactory searchFormFactory;

	@NonNull
	private final SecurityManager securityManager;

	/**
	 * Each part is resolved independently from the same search and context. A missing subtitle
	 * becomes null in the DTO, while the title always has a value.
	 */
	public <PARAMS extends MapBackedParams, ITEM> ViewableSearchDto<PARAMS, ITEM> create(Search<PARAMS, ITEM> search, PARAMS customParams,
																						 String type, Department currentDepartment, UserAuthentication currentAuth, Locale locale) {
		Text searchTitle = searchTitleResolver.resolveText(search, currentDepartment, locale).orElse(Texts.ofMessageCoded("hledani.Vyhledavani"));
		Optional<Text> searchSubtitle = searchSubtitleResolver.resolveText(search, currentDepartment, locale);

		List<Sorting> availableSortings = resolveAvailableSortings(search, type, currentDepartment, locale);
		List<Form> forms = searchFormFactory.createForms(customParams, currentDepartment, currentAuth, locale);
		List<Link> availableExports = resolveAvailableExports(search, type, currentDepartment, locale);
		List<Intent> availableIntents = resolveAvailableIntents(search, customParams, type, currentDepartment, currentAuth, locale);

		// Searches whose features lack "faceting" get an empty list, and the department provider
		// is not consulted.
		List<String> defaultExpandedFacets = search.getFeatures().contains("faceting") ? defaultExpandedFacetsProvider.getOn(currentDepartment) : List.of();

		return new ViewableSearchDto<>(
				search,
				searchTitle,
				searchSubtitle.orElse(null),
				type,
				availableSortings,
				forms,
				availableExports,
				availableIntents,
				defaultExpandedFacets
		);
	}

	/**
	 * The "authority-index" type returns before the result params are read. Otherwise only a KIND
	 * list with exactly one entry changes the outcome. For example, [authority] gives authority
	 * sortings, [exemplar] gives exemplar sortings, and [document, authority] or a missing KIND
	 * falls through to document sortings.
	 */
	private <PARAMS extends MapBackedParams, ITEM> List<Sorting> resolveAvailableSortings(Search<PARAMS, ITEM> search, String type, Department currentDepartment, Locale locale) {
		if (type.equals("authority-index")) {
			return authoritySearchSortingLoader.getAll();
		}

		MapBackedParams params = (MapBackedParams) search.getResult().getParams();
        List<String> kind = (List<String>) params.get(CoreSearchParams.KIND);
		// A null KIND or one with several entries leaves this false, so every check below is
		// skipped and document sortings are returned.
		boolean singleSearchType = kind != null && kind.size() == 1;

        if (singleSearchType && kind.contains("authority")) {
			return authoritySearchSortingLoader.getAll();
		}

        if (singleSearchType && kind.contains("exemplar")) {
			return exemplarSearchSortingLoader.getAll();
		}

		// A single user, file, payment or loan kind offers no sorting choices at all.
		if (singleSearchType && kind.contains("user")) {
			return List.of();
		}

		if (singleSearchType && kind.contains("file")) {
			return List.of();
		}

		if (singleSearchType && kind.contains("payment")) {
			return List.of();
		}

		if (singleSearchType && kind.contains("loan")) {
			return List.of();
		}

        return documentSearchSortingLoader.getAll();
	}

	/**
	 * Record exports are offered whenever document or authority appears anywhere in KIND, even in
	 * a mixed list such as [document, exemplar]. Exemplar and loan exports need that kind to be
	 * the only one. The links are built from the descriptors for a tag pair, the department's
	 * server URL and the search id.
	 */
	private <PARAMS extends MapBackedParams, ITEM> List<Link> resolveAvailableExports(Search<PARAMS, ITEM> search, String type, Department currentDepartment, Locale locale) {
        MapBackedParams params = (MapBackedParams) search.getResult().getParams();
		List<String> kind = ListUtil.notNullList((List<String>) params.get(CoreSearchParams.KIND));

		if (kind.contains("document") || kind.contains("authority")) {
			return PortaroUrls.getExportLinks(exportDescriptorLoader.getAllByTags(List.of("searched-records", "download")), serverUrlProvider.getOn(currentDepartment), search.getId());
		}

		if (kind.size() == 1 && kind.contains("exemplar")) {
			return PortaroUrls.getExportLinks(exportDescriptorLoader.getAllByTags(List.of("searched-exemplars", "download")), serverUrlProvider.getOn(currentDepartment), search.getId());
		}

		if (kind.size() == 1 && kind.contains("loan")) {
			return PortaroUrls.getExportLinks(exportDescriptorLoader.getAllByTags(List.of("searched-loans", "download")), serverUrlProvider.getOn(currentDepartment), search.getId());
		}

		return List.of();
	}

	/**
	 * Intents are appended in a fixed order: datasource switches, create document, create
	 * authority, then the request-new intent. The first three apply only when KIND includes a
	 * record kind.
	 */
	private <PARAMS extends MapBackedParams, ITEM> List<Intent> resolveAvailableIntents(Search<PARAMS, ITEM> search,
																			 PARAMS customParams,
																			 String type,
																			 Department currentDepartment, UserAuthentication currentAuth, Locale locale) {

        MapBackedParams params = (MapBackedParams) search.getResult().getParams();
        List<String> kind = ListUtil.notNullList((List<String>) params.get(CoreSearchParams.KIND));
        List<String> allRecordKinds = List.of("document", "authority");

		List<Intent> result = new ArrayList<>();

		if (ListUtil.hasIntersection(allRecordKinds, kind)) {
			List<Datasource> allowedDatasets = allowedDatasetsProvider.getOn(currentDepartment);

			if (!allowedDatasets.isEmpty()) {
				// The current datasource is the one in the params, or the first allowed one when
				// none is set. For example, with allowed [A, B, C] and current B, skipping to B's
				// index drops A, and B itself is filtered out. That leaves C as the only
				// candidate, provided it matches the group, supports a searched kind and passes
				// the permission check.
				Datasource currentDatasource = params.has(CoreSearchParams.DATASOURCE) ? (params.get(CoreSearchParams.DATASOURCE)) : allowedDatasets.get(0);

				// offer the datasets following the current one
				allowedDatasets.stream()
						.skip(allowedDatasets.indexOf(currentDatasource))
						.filter(it -> !params.has(CoreSearchParams.DATASOURCE_GROUP) || it.isOfGroup((params.get(CoreSearchParams.DATASOURCE_GROUP))))
						.filter(it -> !it.equals(currentDatasource))
						.filter(it -> it.supportsAnyOf(kind))
						.filter(it -> securityManager.can(RecordSecurityActions.RECORD_SEARCH_IN_DATASOURCE, currentAuth, currentDepartment, it))
						.map((nextDatasource -> {
                            // Each offer starts from customParams.copy() and replaces only
                            // DATASOURCE, so the suggested search keeps the user's other criteria.
                            DefaultSettableSearchParams modifiedParams = customParams.copy();
							modifiedParams.set(CoreSearchParams.DATASOURCE, nextDatasource);

							return new ModifySearchParamsIntent(
									modifiedParams,
									Texts.ofMessageCodedWithLocalizedArgs("hledani.TryToSearchInX", nextDatasource.getText())
							);
						}))
						.forEach(result::add);
			}

			if (kind.contains("document") && canCreateDocument(params, currentDepartment, currentAuth)) {
				RecordCreateParams createParams = RecordCreateParams.createEmpty().withKind("document");

				// A fond is prefilled only when the params hold exactly one fond and it is a
				// document fond. In any other case creation starts with no fond.
				if (params.has(RecordConstants.SearchParams.FOND) && params.get(RecordConstants.SearchParams.FOND).size() == 1 && params.get(RecordConstants.SearchParams.FOND).get(0).isOfDocument()) {
					createParams = createParams.withFond(params.get(RecordConstants.SearchParams.FOND).get(0));
				}

				// When both record kinds are searched, the label says which kind is created. With
				// a single kind, the generic "create new" label is enough.
				if (kind.contains("authority")) {
					result.add(new DefinedActionIntent(
							Texts.ofMessageCoded("record.editation.CreateNewDocument"),
							new MappedAction<>("record-creation", createParams)
					));
				} else {
					result.add(new DefinedActionIntent(
							Texts.ofMessageCoded("record.editation.CreateNew"),
							new MappedAction<>("record-creation", createParams)
					));
				}
			}

			if (kind.contains("authority") && canCreateAuthority(params, currentDepartment, currentAuth)) {
				RecordCreateParams createParams = RecordCreateParams.createEmpty().withKind("authority");

				// Same rule as for documents: exactly one fond, and it must be an authority fond.
				if (params.has(RecordConstants.SearchParams.FOND) && params.get(RecordConstants.SearchParams.FOND).size() == 1 && params.get(RecordConstants.SearchParams.FOND).get(0).isOfAuthority()) {
					createParams = createParams.withFond(params.get(RecordConstants.SearchParams.FOND).get(0));
				}

				// The label is distinguished only when documents are searched too, so it does not
				// clash with the document-creation intent.
				if (kind.contains("document")) {
					result.add(new DefinedActionIntent(
							Texts.ofMessageCoded("record.editation.CreateNewAuthority"),
							new MappedAction<>("record-creation", createParams)
					));
				} else {
					result.add(new DefinedActionIntent(
							Texts.ofMessageCoded("record.editation.CreateNew"),
							new MappedAction<>("record-creation", createParams)
					));
				}
			}
		}

		// This is checked outside the record-kind block. An empty result for a document search
		// always ends the list with a request-new intent, whether or not the user may create
		// records.
		if (search.getResult().getTotalElements() == 0 && kind.contains("document")) {
			result.add(new RequestNewIntent());
		}

		return result;
	}

	/**
	 * When fonds are given, non-document fonds are ignored, and the result is true if the user may
	 * create in at least one remaining fond. A fond list with no document fond therefore gives
	 * false. Without fonds, the kind-level right for "document" decides.
	 */
	private boolean canCreateDocument(MapBackedParams params, Department currentDepartment, UserAuthentication currentAuth) {
		if ( params.has(RecordConstants.SearchParams.FOND)) {
			List<Fond> fonds = params.get(RecordConstants.SearchParams.FOND);
			return fonds.stream().filter(FondResolver::isDocumentFond).anyMatch(it -> securityManager.can(RecordSecurityActions.RECORD_CREATE_OF_FOND, currentAuth, currentDepartment, it));
		} else {
			return securityManager.can(RecordSecurityActions.RECORD_CREATE_OF_KIND, currentAuth, currentDepartment, "document");
		}
	}

	/**
	 * Mirror of canCreateDocument for authority fonds and the "authority" kind right.
	 */
	private boolean canCreateAuthority(MapBackedParams params, Department currentDepartment, UserAuthentication currentAuth) {
		if ( params.has(RecordConstants.SearchParams.FOND)) {
			List<Fond> fonds = params.get(RecordConstants.SearchParams.FOND);
			return fonds.stream().filter(FondResolver::isAuthorityFond).anyMatch(it -> securityManager.can(RecordSecurityActions.RECORD_CREATE_OF_FOND, currentAuth, currentDepartment, it));
		} else {
			return securityManager.can(RecordSecurityActions.RECORD_CREATE_OF_KIND, currentAuth, currentDepartment, "authority");
		}
	}
}
