/*
 * Defines the Spring beans that make inventory, capture and match records searchable and give two
 * of those searches criteria forms. Each of the three search factories is tied to one kind and
 * builds a PageSearchLoaderSearch over its injected loader, with default parameters that fix the
 * kind and exclude deleted items. The two form factories build their fields on each call from the
 * context department and the current user. A CommandLineRunner bean runs once at startup and
 * registers the factories with the shared resolver, converter and composite form factory, so
 * nothing here is searchable until that runner has executed.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.form.property.EditedProperty;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.editor2.acceptableroot.AcceptableRootValueEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.inventory.InventoryConstants;
import cz.sollania.portaro.inventory.Capture;
import cz.sollania.portaro.inventory.Inventory;
import cz.sollania.portaro.inventory.InventoryState;
import cz.sollania.portaro.inventory.Match;
import cz.sollania.portaro.inventory.MatchState;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.DetailLevel;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.PageSearchLoaderSearch;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.search.factory.SearchFactory;
import cz.sollania.portaro.search.factory.SearchFactoryMatching;
import cz.sollania.portaro.search.factory.SearchFactoryResolver;
import cz.sollania.portaro.search.factory.SearchFactoryResolverMatcher;
import cz.sollania.portaro.search.view.CompositeSearchFormFactory;
import cz.sollania.portaro.search.view.SearchFormFactory;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.view.ViewableItemsConverter;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.Assert;

/**
 * Lombok builds one constructor from the final fields in declaration order, so the names in
 * ConstructorProperties must stay in that same order. Each NonNull field gets a null check that
 * throws NullPointerException when construction is attempted with a missing dependency.
 */
@Configuration
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({
        "inventorySearchLoader",
        "captureSearchLoader",
        "matchSearchLoader",
        "securityAccessor",
        "currentAuthEditableDepartmentsLoader",
        "readableLocationsContextualProvider",
        "searchFactoryResolver",
        "viewableItemsConverter",
        "searchFormFactory",
        "enabledFondsProvider",
        "defaultMatchSearchSortingProvider"
}))
@SuppressWarnings("Duplicates")
public class InventoryViewConfig {

    @NonNull
    private final PageSearchLoader<MapBackedParams, Inventory, RangePaging> inventorySearchLoader;

    @NonNull
    private final PageSearchLoader<MapBackedParams, Capture, RangePaging> captureSearchLoader;

    @NonNull
    private final PageSearchLoader<MapBackedParams, Match, RangePaging> matchSearchLoader;

    @NonNull
    private final SecurityAccessor securityAccessor;

    // Supplies the department families the current user may edit; only these become selectable in
    // the inventory form's department field.
    @NonNull
    private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;

    // Gives the locations readable in a given department; both forms call it with the request's
    // context department, so the location choices change with that context.
    @NonNull
    private final ContextualProvider<Department, List<Location>> readableLocationsContextualProvider;

    @NonNull
    private final SearchFactoryResolver searchFactoryResolver;

    @NonNull
    private final ViewableItemsConverter viewableItemsConverter;

    @NonNull
    private final CompositeSearchFormFactory searchFormFactory;

    @NonNull
    private final AllValuesProvider<Fond> enabledFondsProvider;

    // Read through get() each time a match search is created rather than once at startup, so each
    // new search receives whatever item the provider returns at that moment.
    @NonNull
    private final Provider<SortingItem> defaultMatchSearchSortingProvider;

    // The matcher is keyed on the single kind "inventory", and the same string is written into the
    // search's default KIND parameter below.
    @Bean
    public SearchFactory<RangePaging> inventorySearchFactory() {
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("inventory")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, Inventory, RangePaging> createSearch(@NonNull MapBackedParams customParams, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull DetailLevel detailLevel) {
                // Assert.state throws IllegalStateException for every detail level except FULL, so
                // a caller asking for a lighter level fails here instead of receiving a search.
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for inventory search");

                // KIND is a list holding only this search's kind, and INCLUDE_DELETED is FALSE, so
                // deleted inventories stay hidden unless the parameters are set otherwise.
                MapBackedParams defaultDynamicParams = MapBackedParams.build(StaticParamsModifier.of(
                        CoreSearchParams.KIND, List.of("inventory"),
                        CoreSearchParams.INCLUDE_DELETED, Boolean.FALSE
                ));
                // A new search object wraps the shared loader on every call; the loader bean
                // itself is reused.
                return new PageSearchLoaderSearch<>(inventorySearchLoader)
                        .withDefaultDynamicParams(defaultDynamicParams);
            }
        };
    }

    // Same construction as the inventory factory, but keyed on and defaulting to the kind
    // "capture" and loading through the capture loader.
    @Bean
    public SearchFactory<RangePaging> captureSearchFactory() {
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("capture")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, Capture, RangePaging> createSearch(@NonNull MapBackedParams customParams, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull DetailLevel detailLevel) {
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for capture search");

                MapBackedParams defaultDynamicParams = MapBackedParams.build(StaticParamsModifier.of(
                        CoreSearchParams.KIND, List.of("capture"),
                        CoreSearchParams.INCLUDE_DELETED, Boolean.FALSE
                ));
                return new PageSearchLoaderSearch<>(captureSearchLoader)
                        .withDefaultDynamicParams(defaultDynamicParams);
            }
        };
    }

    // Match searches differ from the other two: they are sortable and carry a default sorting.
    @Bean
    public SearchFactory<RangePaging> matchSearchFactory() {
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("match")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, Match, RangePaging> createSearch(@NonNull MapBackedParams customParams, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull DetailLevel detailLevel) {
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for match search");

                MapBackedParams defaultDynamicParams = MapBackedParams.build(StaticParamsModifier.of(
                        CoreSearchParams.KIND, List.of("match"),
                        CoreSearchParams.INCLUDE_DELETED, Boolean.FALSE
                ));
                // The result is marked sortable before the default sorting is attached, and the
                // sorting item is fetched from the provider on each call.
                return new PageSearchLoaderSearch<>(matchSearchLoader)
                        .sortable(true)
                        .withDefaultDynamicParams(defaultDynamicParams)
                        .withDefaultSorting(defaultMatchSearchSortingProvider.get());
            }
        };
    }

    @Bean
    public SearchFormFactory inventorySearchTypeSearchFormFactory() {
        return new SearchFormFactory() {
            @Override
            public <PARAMS extends MapBackedParams> @NonNull List<Form> createForms(@NonNull String searchType, @NonNull List<String> kinds, @NonNull List<String> subkinds, @NonNull PARAMS customParams, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale locale) {
                // The id "inventory-search" is the same key used when this factory is registered
                // with the composite form factory at startup; the title is a message code resolved
                // through localization.
                Form form = new Form("inventory-search", Texts.ofMessageCoded("hledani.kriteria"));
                // Location choices are recomputed from the context department on every form build,
                // so two departments can show different lists.
                form.addField(EditedProperty.createWithProperty(
                        ExemplarConstants.SearchParams.LOCATION,
                        Texts.ofMessageCoded("exemplar.OnLocations"),
                        MultipleAcceptableValueEditor.getEmptyEditor(readableLocationsContextualProvider.getOn(ctx))
                ));
                // Offers only the enabled fonds that pass Fond.filterExemplarable, and forces
                // checkbox rendering; unlike the location field, no label text is passed here.
                form.addField(EditedProperty.createWithProperty(
                        RecordConstants.SearchParams.ROOT_FOND,
                        MultipleAcceptableValueEditor.<Fond>getEmptyEditor(Fond.filterExemplarable(enabledFondsProvider.getAll())).withForcedCheckboxes()
                ));
                // Choices come from the fixed InventoryState codebook rather than from the
                // context.
                form.addField(EditedProperty.createWithProperty(
                        InventoryConstants.SearchParams.INVENTORY_STATE,
                        MultipleAcceptableValueEditor.<InventoryState>getEmptyEditor(InventoryState.CODEBOOK)
                ));
                // The editor's root is the department the security accessor returns for this user
                // and context, and only the families the user may edit are enabled within that
                // tree.
                form.addField(EditedProperty.createWithProperty(
                        CoreSearchParams.DEPARTMENT,
                        AcceptableRootValueEditor.getEmptyEditor(securityAccessor.getShowedEditingRootHierarchicalDepartment(currentAuth, ctx))
                                .withEnabledItems(currentAuthEditableDepartmentsLoader.getFamiliesByAuth(currentAuth))
                ));

                // Returns a one-element immutable list, so callers cannot append further forms to
                // it.
                return List.of(form);
            }
        };
    }

    @Bean
    public SearchFormFactory matchSearchTypeSearchFormFactory() {
        return new SearchFormFactory() {
            @Override
            public <PARAMS extends MapBackedParams> @NonNull List<Form> createForms(@NonNull String searchType, @NonNull List<String> kinds, @NonNull List<String> subkinds, @NonNull PARAMS customParams, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale locale) {
                // A mutable list is filled inside the block below; only one form is added, the
                // match-state and location criteria.
                List<Form> forms = new ArrayList<>();
                Form form;
                {
                    form = new Form("match-search", Texts.ofMessageCoded("hledani.kriteria"));
                    // Match state choices come from the fixed MatchState codebook.
                    form.addField(EditedProperty.createWithProperty(
                            InventoryConstants.SearchParams.MATCH_STATE,
                            MultipleAcceptableValueEditor.<MatchState>getEmptyEditor(MatchState.CODEBOOK)
                    ));
                    form.addField(EditedProperty.createWithProperty(
                            ExemplarConstants.SearchParams.LOCATION,
                            Texts.ofMessageCoded("exemplar.OnLocations"),
                            MultipleAcceptableValueEditor.getEmptyEditor(readableLocationsContextualProvider.getOn(ctx))
                    ));
                    forms.add(form);
                }

                return forms;
            }
        };
    }

    // Everything in the lambda runs once, after the application context has started, because
    // Spring calls CommandLineRunner beans at that point.
    @Bean
    public CommandLineRunner inventorySearchRegistrar() {
        return args -> {
            // Because this class is a proxied Configuration, these calls return the container's
            // singleton factory beans rather than new instances; all three are appended in
            // standard order.
            searchFactoryResolver
                    .withStandardOrder(inventorySearchFactory())
                    .withStandardOrder(captureSearchFactory())
                    .withStandardOrder(matchSearchFactory());

            // Each of the three result types gets a no-op registration so the converter accepts
            // these items when results are turned into views.
            viewableItemsConverter.registerStandardNoop(Inventory.class);
            viewableItemsConverter.registerStandardNoop(Capture.class);
            viewableItemsConverter.registerStandardNoop(Match.class);

            // The keys here must equal the form ids created above, "inventory-search" and
            // "match-search"; there is no form factory entry for capture searches.
            searchFormFactory
                    .add("inventory-search", inventorySearchTypeSearchFormFactory())
                    .add("match-search", matchSearchTypeSearchFormFactory());
        };
    }
}
