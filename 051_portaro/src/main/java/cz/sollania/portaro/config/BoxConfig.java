/*
 * Wires the box station feature: a JPA-backed, statically cached codebook of stations, a finder
 * and an API controller built on it, form helpers for moving items between bundles and changing a
 * bundle's box, and converters that turn station state and shipment insight into viewable forms.
 * Several beans share one instance: the viewable-user and item insight converters feed both the
 * station state and shipment insight converters, and one bundles loader serves the items-move
 * resolver and enabled-props provider. Once the application is ready, the codebook is registered
 * as the converter for BoxStation UUID ids and two permissions are added, where showing one
 * station requires the station-list permission plus a check on that station's department.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.form.editor2.FormFieldsNamesContextualFunction;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.verbisbox.shipment.BatchRichItemInsightToViewableConverter;
import cz.sollania.portaro.verbisbox.shipment.ChangeBundleBoxFormRequest;
import cz.sollania.portaro.verbisbox.shipment.ContextualAvailableBundlesForMovingItemLoader;
import cz.sollania.portaro.verbisbox.shipment.ContextualToViewableShipmentInsightConverter;
import cz.sollania.portaro.verbisbox.shipment.ItemsMoveFormRequest;
import cz.sollania.portaro.verbisbox.shipment.ToViewableUserConverter;
import cz.sollania.portaro.verbisbox.state.ToViewableStationStateConverter;
import cz.sollania.portaro.verbisbox.station.BoxStation;
import cz.sollania.portaro.verbisbox.station.BoxStationApiController;
import cz.sollania.portaro.verbisbox.station.BoxStationEntity;
import cz.sollania.portaro.verbisbox.station.BoxStationFinder;
import cz.sollania.portaro.verbisbox.station.EntitiesToBoxStationsConverter;
import cz.sollania.portaro.verbisbox.station.FullScanningBoxStationFinder;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

import static cz.sollania.portaro.security.PermissionResolver.adaptingSubject;
import static cz.sollania.portaro.security.PermissionResolver.and;
import static cz.sollania.portaro.security.PermissionResolver.withoutSubject;
import static cz.sollania.portaro.verbisbox.VerbisboxSecurityActions.BOX_STATIONS_SHOW;
import static cz.sollania.portaro.verbisbox.VerbisboxSecurityActions.BOX_STATION_SHOW;
import static cz.sollania.portaro.verbisboxer.manager.VerbisboxerManagerApiSettingKeys.VERBISBOXER_ENABLED;

@Configuration
@RequiredArgsConstructor
public class BoxConfig {

    @NonNull
    private final ConverterRegisterer converterRegisterer;
    @NonNull
    private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    @NonNull
    private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;
    @NonNull
    private final ContextualVerbisboxerManagerApiClient<Department> contextualVerbisboxerManagerApiClient;
    @NonNull
    private final PermissionRegistry permissionRegistry;
    /**
     * Written fully qualified, which keeps it apart from java.lang.SecurityManager, imported
     * implicitly in every Java file.
     */
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final PermissionFactory permissionFactory;
    @NonNull
    private final ContextualLocaleLocalizer<Department> localizer;
    @NonNull
    private final ByIdLoadable<BasicUser, Integer> basicUserLoader;
    @NonNull
    private final DepartmentAccessor departmentAccessor;
    @NonNull
    private final ContactManager contactManager;
    @NonNull
    private final PhoneNumberValidator phoneNumberValidator;
    @NonNull
    private final CacheService cacheService;

    @Bean
    public BoxStationApiController boxStationApiController() {
        // The controller gets the shared station codebook and the two viewable converters from
        // this configuration, plus the manager client typed on Department contexts and the contact
        // and phone helpers.
        return new BoxStationApiController(
                boxStationCodebook(),
                contextualVerbisboxerManagerApiClient,
                toViewableStationStateConverter(),
                toViewableShipmentInsightConverter(),
                securityManager,
                localizer,
                contactManager,
                phoneNumberValidator
        );
    }

    @Bean
    public BoxStationFinder boxStationFinder() {
        // The finder is built on the same cached codebook the controller uses, together with
        // departmentAccessor.
        return new FullScanningBoxStationFinder(boxStationCodebook(), this.departmentAccessor);
    }

    @Bean
    public Codebook<BoxStation, UUID> boxStationCodebook() {
        // Stations are loaded through JPA, converted with their departments resolved through
        // departmentLoader, and cached statically under the simple class name "BoxStation". The
        // stations hold their departments, so a department edit clears them too.
        cacheService.registerCleaner(Department.class.getSimpleName(), cacheService.createCleanerFor(BoxStation.class.getSimpleName()));
        // The cleaner registration above sits inside the bean method, so it runs once when the
        // singleton codebook is created; the repeated boxStationCodebook() calls elsewhere in this
        // class go through the configuration proxy and do not register it again.
        return codebookLoaderBuilderFactory.create()
                .providedByJpa(BoxStationEntity.class)
                .converted(new EntitiesToBoxStationsConverter(departmentLoader))
                .staticCached(BoxStation.class.getSimpleName())
                .build();
    }

    @Bean
    public TypedAuthenticatedContextualObjectModifier<ItemsMoveFormRequest> itemsMoveFormRequestDefaulter() {
        // Supplies the defaulter nested in ItemsMoveFormRequest as the authenticated object
        // modifier for that request type.
        return new ItemsMoveFormRequest.ItemsMoveFormRequestDefaulter();
    }

    @Bean
    public AcceptableValuesResolver<ItemsMoveFormRequest, LabeledId<UUID>> itemsMoveFormRequestBundleResolver() {
        // The bundle resolver and the enabled-props provider below both call
        // contextualAvailableBundlesForItemLoader(), and through the configuration proxy they
        // share one loader instance.
        return new ItemsMoveFormRequest.ItemsMoveFormRequestBundleResolver(
                contextualAvailableBundlesForItemLoader()
        );
    }

    @Bean
    public ContextualAvailableBundlesForMovingItemLoader contextualAvailableBundlesForItemLoader() {
        // The loader works through the manager client, the same instance the controller, box
        // resolver and shipment converter receive.
        return new ContextualAvailableBundlesForMovingItemLoader(contextualVerbisboxerManagerApiClient);
    }

    @Bean
    public FormFieldsNamesContextualFunction<ItemsMoveFormRequest, Department> itemsMoveFormRequestEnabledPropsProvider() {
        // Decides which fields of an ItemsMoveFormRequest are enabled in a Department context,
        // using the same available-bundles loader as the resolver above.
        return new ItemsMoveFormRequest.ItemsMoveFormRequestEnabledPropsProvider(
                contextualAvailableBundlesForItemLoader()
        );
    }

    @Bean
    public AcceptableValuesResolver<ChangeBundleBoxFormRequest, LabeledId<UUID>> changeBundleBoxFormBoxResolver() {
        // Unlike the items-move resolver, the box resolver uses the manager client directly
        // instead of going through the bundles loader.
        return new ChangeBundleBoxFormRequest.ChangeBundleBoxFormBoxResolver(contextualVerbisboxerManagerApiClient);
    }

    @Bean
    public ToViewableUserConverter toViewableUserConverter() {
        // Looks users up by integer id through basicUserLoader; this one instance is shared by
        // both viewable converters below.
        return new ToViewableUserConverter(basicUserLoader);
    }

    @Bean
    public ToViewableStationStateConverter toViewableStationStateConverter() {
        // Station state conversion combines item insight conversion with user conversion, both
        // singleton beans also handed to the shipment insight converter.
        return new ToViewableStationStateConverter(
                batchRichItemInsightToViewableConverter(),
                toViewableUserConverter()
        );
    }

    @Bean
    public BatchRichItemInsightToViewableConverter batchRichItemInsightToViewableConverter() {
        // The item insight converter is given loanSearchLoader, searched with map-backed
        // parameters, for the loans it needs.
        return new BatchRichItemInsightToViewableConverter(loanSearchLoader);
    }

    @Bean
    public ContextualToViewableShipmentInsightConverter toViewableShipmentInsightConverter() {
        // Besides the shared item insight and user converters, this converter also takes the
        // manager client, which the station state converter does not.
        return new ContextualToViewableShipmentInsightConverter(
                batchRichItemInsightToViewableConverter(),
                toViewableUserConverter(),
                contextualVerbisboxerManagerApiClient
        );
    }

    /**
     * Runs on ApplicationReadyEvent, after the context has fully started, and makes the station
     * codebook the converter for BoxStation values identified by UUID.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        converterRegisterer.registerForUuidId(BoxStation.class, boxStationCodebook());
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // Listing stations needs both conditions: the VERBISBOXER_ENABLED setting resolved per
        // department must be on, otherwise failing with the native text "Verbisbox is not
        // enabled", and the edit permission must hold.
        permissionRegistry.add(BOX_STATIONS_SHOW,
                and(
                        permissionFactory.enabled(
                                settingLoader.getDepartmentedProvider(VERBISBOXER_ENABLED),
                                Texts.ofNative("Verbisbox is not enabled")
                        ),
                        permissionFactory.edit()
                )
        );

        // Showing one station reuses the listing permission, taken from the registry through
        // getLazy and applied without the station as subject, and adds a department edit check on
        // the department read with BoxStation::getDepartment; BOX_STATIONS_SHOW is added above,
        // before this lookup.
        permissionRegistry.add(BOX_STATION_SHOW,
                and(
                        withoutSubject(permissionRegistry.getLazy(BOX_STATIONS_SHOW)),
                        adaptingSubject(BoxStation::getDepartment, permissionFactory.editSubjectWithDepartment())
                )
        );
    }

}
