/*
 * Spring configuration that builds the exemplar REST controllers and the code-list controllers,
 * and defines one search factory and one search-form factory for exemplar searches. Lombok
 * generates a constructor that takes every final field, and `@NonNull` makes that constructor
 * reject null collaborators. Each controller bean receives a subset of those fields. The search
 * factory and the form factory both call `currentAuthShowableFondsLoader` for the current user and
 * department, so the fonds offered in the form match the fonds the search is limited to. At
 * application start, a `CommandLineRunner` registers both factories and a view converter with
 * shared registries.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.commons.cache.CacheDeleter;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.exemplar.ExemplarListSorter;
import cz.sollania.portaro.exemplar.ExemplarLoader;
import cz.sollania.portaro.exemplar.ExemplarSequenceItemLoader;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceItem;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceLoader;
import cz.sollania.portaro.exemplar.delete.ExemplarDeleter;
import cz.sollania.portaro.exemplar.discard.Discardion;
import cz.sollania.portaro.exemplar.discard.ExemplarDiscarder;
import cz.sollania.portaro.exemplar.edit.EditedExemplar;
import cz.sollania.portaro.exemplar.edit.ExemplarValidator;
import cz.sollania.portaro.exemplar.exchangeset.ExchangeExemplarSet;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.exemplar.regal.RegalMap;
import cz.sollania.portaro.exemplar.regal.RegalMapSaver;
import cz.sollania.portaro.exemplar.regal.RegalService;
import cz.sollania.portaro.exemplar.replacementway.ReplacementWay;
import cz.sollania.portaro.exemplar.restore.ExemplarDiscardionRestorer;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceItem;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceLoader;
import cz.sollania.portaro.exemplar.view.ExemplarToExemplarWithDocumentAndDiscardionViewableItemsConverter;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.exemplar.volume.VolumeCreator;
import cz.sollania.portaro.exemplar.volume.VolumeLoader;
import cz.sollania.portaro.exemplar.volume.VolumeUpdater;
import cz.sollania.portaro.exemplar.volumenumber.VolumeNumberSequenceItemLoader;
import cz.sollania.portaro.form.property.EditedProperty;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.editor2.acceptableroot.AcceptableRootValueEditor;
import cz.sollania.portaro.form.editor2.bool.BooleanValueEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.form.editor2.year.YearValueEditor;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanService;
import cz.sollania.portaro.loan.availability.ExemplarAvailabilityService;
import cz.sollania.portaro.loan.availability.ExemplarHolderService;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.sec.CurrentAuthFondsLoader;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.DetailLevel;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.PageSearchLoaderSearch;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.factory.SearchFactory;
import cz.sollania.portaro.search.factory.SearchFactoryMatching;
import cz.sollania.portaro.search.factory.SearchFactoryResolver;
import cz.sollania.portaro.search.factory.SearchFactoryResolverMatcher;
import cz.sollania.portaro.search.view.CompositeSearchFormFactory;
import cz.sollania.portaro.search.view.SearchFormFactory;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.view.ViewFormat;
import cz.sollania.portaro.view.ViewableItemsConverter;
import cz.sollania.portaro.view.web.rest.exemplar.ExchangeExemplarSetApiController;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarApiController;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarPlacementApiController;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequest;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequestUtils;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarStatusApiController;
import cz.sollania.portaro.view.web.rest.exemplar.LoanCategoryApiController;
import cz.sollania.portaro.view.web.rest.exemplar.ReplacementWayApiController;
import cz.sollania.portaro.view.web.rest.exemplar.VolumeApiController;
import cz.sollania.portaro.view.web.rest.exemplar.VolumeRequestDefaulter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

@Configuration
@RequiredArgsConstructor
public class ExemplarViewConfig {

	@NonNull private final SettingLoader settingLoader;
	@NonNull private final ExemplarLoader exemplarLoader;
	@NonNull private final Codebook<RegalMap, String> regalMapLoader;
	@NonNull private final RegalMapSaver regalMapSaver;
	@NonNull private final RegalService regalService;
	@NonNull private final ExemplarDeleter exemplarDeleter;
	@NonNull private final ExemplarDiscarder exemplarDiscarder;
	@NonNull private final Saver<EditedExemplar, Exemplar> exemplarSaver;
	@NonNull private final ExemplarValidator exemplarValidator;
	@NonNull private final ExemplarSequenceItemLoader<AccessNumberSequenceItem> accessNumberSequenceItemLoader;
	@NonNull private final ExemplarSequenceItemLoader<SignatureSequenceItem> signatureSequenceItemLoader;
	@NonNull private final AccessNumberSequenceLoader accessNumberSequenceLoader;
	@NonNull private final SignatureSequenceLoader signatureSequenceLoader;
	/**
	 * The same exemplar page loader serves the controller's direct searches and every search built
	 * by `exemplarSearchFactory`, so the two paths page and sort over the same source.
	 */
	@NonNull private final PageSearchLoader<MapBackedParams, Exemplar, RangePaging> exemplarSearchLoader;
	@NonNull private final ExemplarAvailabilityService exemplarAvailabilityService;
	@NonNull private final cz.sollania.portaro.security.SecurityManager securityManager;
	@NonNull private final Codebook<ExemplarStatus, Integer> exemplarStatusLoader;
	@NonNull private final Codebook<ReplacementWay, String> replacementWayLoader;
	@NonNull private final VolumeLoader volumeLoader;
	@NonNull private final Deleter<Volume> volumeDeleter;
	@NonNull private final VolumeCreator volumeCreator;
	@NonNull private final VolumeUpdater volumeUpdater;
	@NonNull private final VolumeNumberSequenceItemLoader volumeNumberSequenceItemLoader;
	@NonNull private final ExemplarListSorter exemplarListSorter;
	@NonNull private final HierarchyLoader<Department> departmentAccessor;
	@NonNull private final Codebook<LoanCategory, String> loanCategoryLoader;
	@NonNull private final ExemplarDiscardionRestorer exemplarDiscardionRestorer;
	@NonNull private final Codebook<ExchangeExemplarSet, Integer> exchangeExemplarSetLoader;
	@NonNull private final Converter<ExemplarRequest, List<Exemplar>> exemplarRequestToExemplarsConverter;
	@NonNull private final ExemplarRequestUtils exemplarRequestUtils;
	@NonNull private final PageSearchLoader<MapBackedParams, Loan, RangePaging> loanSearchLoader;
	@NonNull private final LoanService loanService;
	/**
	 * Used only to limit the department parameter of exemplar searches, with the current user and
	 * context department passed in for each search.
	 */
	@NonNull private final AuthContextualDepartmentsLoader familyModeAuthContextualDepartmentsLoader;
	@NonNull private final AllByIdsLoadable<cz.sollania.portaro.record.Record, UUID> nonDetailedDocumentLoader;
	@NonNull private final CacheDeleter<cz.sollania.portaro.record.Record> recordCache;
	@NonNull private final AllByIdsLoadable<Discardion, Long> discardionLoader;
	/**
	 * `get()` is called each time a search is created, not once at startup, so each search takes
	 * whatever default sorting the provider returns at that moment.
	 */
	@NonNull private final Provider<SortingItem> defaultExemplarSearchSortingProvider;
	@NonNull private final SecurityAccessor securityAccessor;
	@NonNull private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
	/**
	 * Consulted three times per user interaction: for the default root-fond parameter, for the
	 * root-fond constraint, and for the fond choices in the search form.
	 */
	@NonNull private final CurrentAuthFondsLoader currentAuthShowableFondsLoader;
	@NonNull private final ContextualProvider<Department, List<Location>> readableLocationsContextualProvider;
	@NonNull private final SearchFactoryResolver searchFactoryResolver;
	@NonNull private final CompositeSearchFormFactory searchFormFactory;
	@NonNull private final ViewableItemsConverter viewableItemsConverter;
	@NonNull private final ExemplarHolderService exemplarHolderService;
	/**
	 * Only `volumeApiController` uses this factory. It calls `get()` once, when the bean is
	 * created.
	 */
	@NonNull private final TransactionTemplateFactory defaultTransactionTemplateFactory;

	@Bean
	public ExemplarApiController exemplarApiController(){
		// The title-signatures setting is passed as the provider that `getDepartmentedProvider`
		// returns, not as a value read here. Any later change in what that provider returns is
		// therefore not frozen at bean creation.
		return new ExemplarApiController(exemplarLoader,
				exemplarSearchLoader,
				exemplarDiscarder,
				exemplarDeleter,
				exemplarValidator,
				accessNumberSequenceItemLoader,
				signatureSequenceItemLoader,
				accessNumberSequenceLoader,
				signatureSequenceLoader,
				exemplarAvailabilityService,
				securityManager,
				exemplarSaver,
				exemplarListSorter,
				departmentAccessor,
				exemplarDiscardionRestorer,
				exemplarRequestToExemplarsConverter,
				settingLoader.getDepartmentedProvider(SettingKeys.TITLE_SIGNATURES_ENABLED),
				exemplarRequestUtils,
				loanSearchLoader,
				loanService,
				exemplarHolderService);
	}

	@Bean
	public LoanCategoryApiController loanCategoryApiController(){
		return new LoanCategoryApiController(loanCategoryLoader);
	}

	@Bean
	public ExchangeExemplarSetApiController exchangeExemplarSetApiController(){
		return new ExchangeExemplarSetApiController(exchangeExemplarSetLoader);
	}

	@Bean
	public ExemplarStatusApiController exemplarStatusApiController(){
		return new ExemplarStatusApiController(exemplarStatusLoader);
	}

	@Bean
	public ReplacementWayApiController replacementWayController(){
		return new ReplacementWayApiController(replacementWayLoader);
	}

	@Bean
	public VolumeApiController volumeApiController(){
		// `defaultTransactionTemplateFactory.get()` runs once here, so every request handled by
		// the volume controller uses this one template instance.
		return new VolumeApiController(volumeLoader, volumeDeleter, volumeCreator, defaultTransactionTemplateFactory.get(), volumeUpdater);
	}

	@Bean
	public ExemplarPlacementApiController exemplarPlacementsApiController(){
		return new ExemplarPlacementApiController(regalService, regalMapLoader, regalMapSaver);
	}

	@Bean
	public VolumeRequestDefaulter volumeRequestDefaulter(){
		return new VolumeRequestDefaulter(volumeNumberSequenceItemLoader);
	}

	@Bean
	public SearchFactory<RangePaging> exemplarSearchFactory(){
		// The factory is chosen when either matcher of the disjunction accepts the request: the
		// one keyed on search type "exemplar-search" or the one keyed on the single kind
		// "exemplar". Registering it with the resolver happens later, in
		// `exemplarSearchRegistrar`.
		return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherDisjunction(
				new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("exemplar-search"),
				new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("exemplar")
				)
				){
			// Builds a fresh search object per call, because the fond and department limits depend
			// on `currentAuth` and `ctx`.
			@Override
			public AbstractStandardSearch<MapBackedParams, Exemplar, RangePaging> createSearch(
					@NonNull MapBackedParams customParams,
					@NonNull UserAuthentication currentAuth,
					@NonNull Department ctx,
					@NonNull DetailLevel detailLevel
			) {
				// `Assert.state` throws `IllegalStateException` for any detail level other than
				// `FULL`. Callers asking for a lighter level get an error instead of a reduced
				// result.
				Assert.state(
						detailLevel == DetailLevel.FULL,
						"Only full detail level is supported for exemplar search"
				);
				// These defaults describe a plain exemplar search. It covers kind "exemplar",
				// includes active exemplars, excludes deleted and fake ones, and is limited to the
				// fonds whose exemplars this user may see in `ctx`.
				final MapBackedParams defaultDynamicParams = MapBackedParams.build(p -> {
					p.set(CoreSearchParams.KIND, List.of("exemplar"));
					p.set(CoreSearchParams.INCLUDE_ACTIVE, true);
					p.set(CoreSearchParams.INCLUDE_DELETED, false);
					p.set(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllExemplarableByAuth(currentAuth, ctx));
					p.set(ExemplarConstants.SearchParams.INCLUDE_FAKE, false);
				});
				// The root-fond list is both a default and an intersecting constraint. With no
				// fond chosen, the search covers all permitted fonds. Judging by the method name,
				// a chosen fond set is narrowed to the permitted ones. The department constraint
				// comes from the family-mode departments loader for the same user and context.
				return new PageSearchLoaderSearch<>(exemplarSearchLoader)
						.sortable(true)
						.withIntersectingConstraintParam(CoreSearchParams.DEPARTMENT, familyModeAuthContextualDepartmentsLoader.getAll(currentAuth, ctx))
						.withIntersectingConstraintParam(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllExemplarableByAuth(currentAuth, ctx))
						.withDefaultDynamicParams(defaultDynamicParams)
						.withDefaultSorting(defaultExemplarSearchSortingProvider.get())
						;
			}
		};
	}

	/**
	 * Supplies the filter forms shown for the "exemplar-search" type. Registration under that key
	 * happens in `exemplarSearchRegistrar`.
	 */
	@Bean
	public SearchFormFactory exemplarSearchTypeSearchFormFactory(){
		return new SearchFormFactory() {
			// The form contents depend only on `ctx` and `currentAuth`, through the fond,
			// department and location loaders. The result is always four forms in a fixed order:
			// common facets, access-number range, signature range and discard-number range.
			@Override
			public <PARAMS extends MapBackedParams> List<Form> createForms(
					@NonNull String searchType,
					@NonNull List<String> kinds,
					@NonNull List<String> subkinds,
					@NonNull PARAMS customParams,
					@NonNull Department ctx,
					@NonNull UserAuthentication currentAuth,
					@NonNull Locale locale
			) {
				// A new list is built on every call, so callers may change the returned forms
				// without affecting later requests.
				final List<Form> forms = new ArrayList<>();
				{
					// Collects the single-value and multi-choice facets of an exemplar search.
					// Each field is bound to the same parameter key the search reads.
					final Form formFacets = new Form(
							"exemplar-search-commons",
							Texts.ofMessageCoded("hledani.vybratZVyhledanych")
					);
					// The free-text query field limits input to 40 characters.
					formFacets.addField(
							EditedProperty.createWithProperty(
									CoreSearchParams.Q,
									Texts.ofMessageCoded("search.exemplarSearchForm.q"),
									TextValueEditor.getEmptyEditor().withMaxLength(40)
							)
					);
					// Fond choices come from the same loader call the search factory uses, so the
					// form offers no fond outside what the search would allow anyway.
					formFacets.addField(
							EditedProperty.createWithProperty(
									RecordConstants.SearchParams.ROOT_FOND,
									MultipleAcceptableValueEditor.getEmptyEditor(currentAuthShowableFondsLoader.getAllExemplarableByAuth(currentAuth, ctx))
							)
					);
					// The department tree is rooted at the editing root department shown for this
					// user in `ctx`. Only the department families returned for the user's editable
					// departments can be selected. Other nodes stay visible as context.
					formFacets.addField(EditedProperty.createWithProperty(
							CoreSearchParams.DEPARTMENT,
							AcceptableRootValueEditor
									.getEmptyEditor(securityAccessor.getShowedEditingRootHierarchicalDepartment(currentAuth, ctx))
									.withEnabledItems(currentAuthEditableDepartmentsLoader.getFamiliesByAuth(currentAuth))
					)
					);
					// Location choices are the locations readable in the context department `ctx`.
					formFacets.addField(
							EditedProperty.createWithProperty(
									ExemplarConstants.SearchParams.LOCATION,
									Texts.ofMessageCoded("exemplar.OnLocations"),
									MultipleAcceptableValueEditor.getEmptyEditor(readableLocationsContextualProvider.getOn(ctx))
							)
					);
					// `INCLUDE_ACTIVE` is labelled as including non-discarded exemplars. Its
					// search default is true, set in `exemplarSearchFactory`.
					formFacets.addField(
							EditedProperty.createWithProperty(
									CoreSearchParams.INCLUDE_ACTIVE,
									Texts.ofMessageCoded("exemplar.IncludeNonDiscarded"),
									BooleanValueEditor.getEmptyEditor()
							)
					);
					// `INCLUDE_DELETED` is labelled as including discarded exemplars. For this
					// search, the "deleted" parameter therefore covers discarded items, and it
					// defaults to false.
					formFacets.addField(
							EditedProperty.createWithProperty(
									CoreSearchParams.INCLUDE_DELETED,
									Texts.ofMessageCoded("exemplar.IncludeDiscarded"),
									BooleanValueEditor.getEmptyEditor()
							)
					);
					// Status choices come from the whole exemplar-status codebook, with no
					// per-user filtering.
					formFacets.addField(
							EditedProperty.createWithProperty(
									ExemplarConstants.SearchParams.EXEMPLAR_STATUS,
									MultipleAcceptableValueEditor.getEmptyEditor(exemplarStatusLoader)
							)
					);
					// The increase year uses a dedicated year editor. The bundled-volume year
					// below is free text limited to 20 characters.
					formFacets.addField(
							EditedProperty.createWithProperty(
									ExemplarConstants.SearchParams.INCREASE_YEAR,
									Texts.ofMessageCoded("exemplar.IncreaseYear"),
									YearValueEditor.getEmptyEditor()
							)
					);
					formFacets.addField(
							EditedProperty.createWithProperty(
									ExemplarConstants.SearchParams.BUNDLED_VOLUME_YEAR,
									Texts.ofMessageCoded("exemplar.BundledVolumeYear"),
									TextValueEditor.getEmptyEditor().withMaxLength(20)
							)
					);
					forms.add(formFacets);
				}
				{
					// Each range form pairs a START key and an END key, labelled "From" and "To".
					// Both are plain text editors with no length limit.
					final Form formAccessNo = new Form(
							"exemplar-search-access-number",
							Texts.ofMessageCoded("exemplar.AccessNumber")
					);
					formAccessNo.addField(EditedProperty.createWithProperty(
							ExemplarConstants.SearchParams.ACCESS_NUMBER_START,
							Texts.ofMessageCoded("commons.From"),
							TextValueEditor.getEmptyEditor()
					));
					formAccessNo.addField(EditedProperty.createWithProperty(
							ExemplarConstants.SearchParams.ACCESS_NUMBER_END,
							Texts.ofMessageCoded("commons.To"),
							TextValueEditor.getEmptyEditor()
					));
					forms.add(formAccessNo);
				}
				{
					final Form formSignature = new Form(
							"exemplar-search-signature",
							Texts.ofMessageCoded("exemplar.Signature")
					);
					formSignature.addField(EditedProperty.createWithProperty(
							ExemplarConstants.SearchParams.SIGNATURE_START,
							Texts.ofMessageCoded("commons.From"),
							TextValueEditor.getEmptyEditor()
					));
					formSignature.addField(EditedProperty.createWithProperty(
							ExemplarConstants.SearchParams.SIGNATURE_END,
							Texts.ofMessageCoded("commons.To"),
							TextValueEditor.getEmptyEditor()
					));
					forms.add(formSignature);
				}
				{
					// The decrease-number form binds the `DISCARD_NUMBER_START` and
					// `DISCARD_NUMBER_END` parameters.
					final Form formDecreaseNo = new Form(
							"exemplar-search-decrease-number",
							Texts.ofMessageCoded("exemplar.ubytkoveCislo")
					);
					formDecreaseNo.addField(EditedProperty.createWithProperty(
							ExemplarConstants.SearchParams.DISCARD_NUMBER_START,
							Texts.ofMessageCoded("commons.From"),
							TextValueEditor.getEmptyEditor()
					));
					formDecreaseNo.addField(EditedProperty.createWithProperty(
							ExemplarConstants.SearchParams.DISCARD_NUMBER_END,
							Texts.ofMessageCoded("commons.To"),
							TextValueEditor.getEmptyEditor()
					));
					forms.add(formDecreaseNo);
				}
				return forms;
			}
		};
	}

	/**
	 * Spring Boot calls a `CommandLineRunner` after the application context has been refreshed.
	 * The registrations below therefore happen once, after every bean exists. Until then, the
	 * resolver, form registry and converter registry do not know about exemplars.
	 */
	@Bean
	public CommandLineRunner exemplarSearchRegistrar(){
		return args -> {
			// Registers the exemplar search factory with the resolver in standard order. Matching
			// requests are then routed to `createSearch` above.
			searchFactoryResolver.withStandardOrder(exemplarSearchFactory());
			// The key "exemplar-search" is the same search type the factory's type matcher
			// accepts, so forms and searches resolve under one name.
			searchFormFactory.add("exemplar-search", exemplarSearchTypeSearchFormFactory());
			// Exemplars in the `STANDARD` view format are converted by a converter built from the
			// record loader, the record cache and the discardion loader. Judging by its name, the
			// converter adds the exemplars' documents and discardions to the view, loading them in
			// chunks.
			viewableItemsConverter.register(
					Exemplar.class,
					ViewFormat.STANDARD,
					ExemplarToExemplarWithDocumentAndDiscardionViewableItemsConverter.createChunkingAndCacheDeleting(
							nonDetailedDocumentLoader,
							recordCache,
							discardionLoader
					)
			);
		};
	}

}
