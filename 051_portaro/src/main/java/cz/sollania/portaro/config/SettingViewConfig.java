/*
 * Builds the read and view side of settings and the two REST controllers that expose it. The
 * setting controller combines the section loader, the viewable-setting loader and the custom
 * setting loader with the injected saver and deleter. The viewable loader needs the editor loader
 * defined here, which picks acceptable values per datatype. It also needs a fond converter that
 * tolerates missing fonds. Once the application is ready, the settings-edit action is bound to a
 * permission.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.convert.FallbackingConverter;
import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdRecord;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.LabeledValuesGroup;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.core.editor.AcceptableValuesProviderLoaderDispatcher;
import cz.sollania.portaro.core.editor.DispatchingValueEditorByDatatypeLoader;
import cz.sollania.portaro.datatype.DatatypableStringConverter;
import cz.sollania.portaro.datatype.DatatypedAcceptableValuesRegistry;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.form.editor.ValueEditorByDatatypeLoader;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingEntity;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.SettingTypeLoader;
import cz.sollania.portaro.setting.view.ViewableSettingLoader;
import cz.sollania.portaro.setting.view.ViewableSettingLoaderImpl;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.view.web.rest.SettingApiController;
import cz.sollania.portaro.view.web.rest.SettingSectionApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.context.event.EventListener;

@Configuration
@RequiredArgsConstructor
public class SettingViewConfig {

    /**
     * Department lookups by id, passed to the viewable loader together with the department
     * accessor.
     */
    @NonNull
    private final ByIdLoadable<Department, Integer> departmentLoader;

    @NonNull
    private final DepartmentAccessor departmentAccessor;

    @NonNull
    private final ByIdLoadable<Fond, Integer> fondLoader;

    @NonNull
    private final DatatypableStringConverter datatypableStringConverter;

    @NonNull
    private final AllValuesProvider<String> settingSectionLoader;

    @NonNull
    private final SettingTypeLoader settingTypeLoader;

    @NonNull
    private final CustomSettingLoader customSettingLoader;

    @NonNull
    private final Saver<CustomSetting<String>, CustomSettingEntity> customSettingSaver;

    @NonNull
    private final Deleter<CustomSetting<String>> customSettingDeleter;

    /**
     * The default-value groups and the ini groups are both keyed by string id, and the editor
     * dispatcher below receives them in that order.
     */
    @NonNull
    private final ByIdLoadable<LabeledValuesGroup<LabeledIdentified<String>>, String> defValAcceptableValuesGroupLoader;

    @NonNull
    private final ByIdLoadable<LabeledValuesGroup<LabeledIdentified<String>>, String> iniAcceptableValuesGroupLoader;

    @NonNull
    private final DatatypedAcceptableValuesRegistry allDatatypeToAllValuesProviderMap;

    @NonNull
    private final PermissionRegistry permissionRegistry;

    @NonNull
    private final PermissionFactory permissionFactory;

    @Bean
    public SettingSectionApiController settingSectionApiController() {
        // The section controller needs only the list of section names.
        return new SettingSectionApiController(settingSectionLoader);
    }

    @Bean
    public SettingApiController settingApiController() {
        // Calling viewableSettingLoader() here goes through the configuration proxy, so the
        // controller gets the scoped proxy bean, not a fresh instance.
        return new SettingApiController(
                settingSectionLoader,
                viewableSettingLoader(),
                customSettingSaver,
                customSettingDeleter,
                customSettingLoader
        );
    }

    /**
     * With proxyMode INTERFACES, Spring exposes a JDK proxy that implements only the bean's
     * interfaces. Consumers must therefore depend on ViewableSettingLoader, not on
     * ViewableSettingLoaderImpl.
     */
    @Bean
    @Scope(proxyMode = ScopedProxyMode.INTERFACES)
    public ViewableSettingLoader viewableSettingLoader() {
        // When a fond id cannot be loaded, the converter catches ItemNotFoundException and returns
        // a labeled record with the same id and empty text. For example, a missing fond 42 becomes
        // a record (42, empty). The id is cast to Integer.
        return new ViewableSettingLoaderImpl(
                datatypableStringConverter,
                iniValueEditorByDatatypeLoader(),
                settingTypeLoader,
                customSettingLoader,
                departmentLoader,
                departmentAccessor,
                FallbackingConverter.onException(
                        new IdToObjectConverter<>(fondLoader),
                        ItemNotFoundException.class,
                        id -> new LabeledIdRecord<>((Integer) id, Texts.ofEmpty())
                )
        );
    }

    @Bean
    public ValueEditorByDatatypeLoader iniValueEditorByDatatypeLoader() {
        // The dispatcher maps a scalar datatype to its acceptable-values provider, drawing on the
        // datatype registry and the two group loaders. The @Nullable type means some datatypes
        // yield no provider.
        ByIdLoadable<@Nullable AllValuesProvider<? extends LabeledIdentified<?>>, ScalarDatatype> iniAcceptableValuesProviderLoader = new AcceptableValuesProviderLoaderDispatcher(
                allDatatypeToAllValuesProviderMap,
                defValAcceptableValuesGroupLoader,
                iniAcceptableValuesGroupLoader
        );
        // Editors are chosen per datatype from what that loader returns.
        return new DispatchingValueEditorByDatatypeLoader(iniAcceptableValuesProviderLoader);
    }

    /**
     * Registration waits for ApplicationReadyEvent, so the registry and the factory are fully
     * initialized. SETTINGS_EDIT then requires admin or edit rights with service privileges.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        permissionRegistry.add(
                SecurityActions.SETTINGS_EDIT,
                permissionFactory.adminOrEditWithServicePrivileges()
        );
    }

}
