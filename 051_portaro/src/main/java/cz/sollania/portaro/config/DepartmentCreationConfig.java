/*
 * Spring configuration that wires the beans for creating departments that are tied to their own
 * server URL. It decides which parent departments a creation request may choose and shapes the
 * server URL text field from the root server URL. It also builds the creator and activator, which
 * share one department entity saver and one eventer. The uniqueness check reads the same
 * SERVER_URL setting key that is handed to the creator, and a page dialog resolver is registered
 * only once the application is ready.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.ProvidedProxiedList;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.TtlCachedProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.department.DepartmentEntity;
import cz.sollania.portaro.domaineddepartment.DefaultDepartmentActivator;
import cz.sollania.portaro.domaineddepartment.DefaultDomainedDepartmentCreator;
import cz.sollania.portaro.domaineddepartment.DepartmentActivator;
import cz.sollania.portaro.domaineddepartment.DepartmentCreatedResponseCurrentPageDialogResolver;
import cz.sollania.portaro.domaineddepartment.DomainedDepartmentCreationRequest;
import cz.sollania.portaro.domaineddepartment.DomainedDepartmentCreationRequestToDepartmentEntityConverter;
import cz.sollania.portaro.domaineddepartment.DomainedDepartmentCreator;
import cz.sollania.portaro.domaineddepartment.ServerUrlUniquenessResolver;
import cz.sollania.portaro.domaineddepartment.UniquenessResolver;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.form.editor2.text.TextValueEditorModifier;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.location.LocationWithDepartments;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.web.page.CompositeCurrentPageDialogsResolver;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

/**
 * Konfigurace vytvářeni oddělení.
 */
@Configuration
@RequiredArgsConstructor
@Slf4j
public class DepartmentCreationConfig {

    @NonNull private final Provider<Department> rootDepartmentProvider;
    @NonNull private final DepartmentAccessor departmentAccessor;
    @NonNull private final SettingLoader settingLoader;
    @NonNull private final AllValuesProvider<Department> departmentLoader;
    @NonNull private final Saver<DepartmentEntity> departmentEntitySaver;
    @NonNull private final Saver<CustomSetting<String>> customSettingSaver;
    @NonNull private final Saver<LocationWithDepartments> locationWithDepartmentsSaver;
    @NonNull private final AllValuesProvider<Location> locationLoader;
    @NonNull private final Eventer eventer;
    @NonNull private final ByIdLoadable<DepartmentEntity, Integer> departmentEntityLoader;
    @NonNull private final CompositeCurrentPageDialogsResolver currentPageDialogsResolver;
    @NonNull private final CustomSettingLoader customSettingLoader;
    @NonNull private final Provider<@NullableNotBlank String> rootServerUrlProvider;

    @Bean
    public AcceptableValuesResolver<DomainedDepartmentCreationRequest, Department> departmentCreationAllowedParentDepartmentsResolver() {
        // The request and current department are ignored, so every request gets the same list.
        // Calling the @Bean method here goes through the Spring configuration proxy, so it reuses
        // the singleton provider.
        return (request, currentDepartment)->departmentCreationAllowedParentDepartments().getAll();
    }

    @Bean
    public TextValueEditorModifier<DomainedDepartmentCreationRequest> departmentCreationServerUrlEditorModifier() {
        // The modifier is given the root server URL provider wrapped by throwingWhenNull rather
        // than the plain provider.
        return new DomainedDepartmentCreationRequest.DepartmentCreationServerUrlEditorModifier(rootServerUrlProvider.throwingWhenNull());
    }

    @Bean
    public AllValuesProvider<Department> departmentCreationAllowedParentDepartments() {
        // The settings are read on every getAll call, not once at startup, so changing these root
        // settings changes the offered parents without rebuilding the bean.
        return ()->{
            // When this root flag is set, the explicit id list below is not consulted at all, and
            // the offered parents are the root department's children as returned by the accessor.
            if (settingLoader.getOnRoot(SettingKeys.DEPARTMENT_CREATION_ACCEPTABLE_PARENT_DEPARTMENTS_SHOW_ALL_CHILDS)) {
                Department currentDepartment = rootDepartmentProvider.get();
                return departmentAccessor.getChildren(currentDepartment);
            } else {
                List<Integer> departmentIds = settingLoader.getOnRoot(SettingKeys.DEPARTMENT_CREATION_ACCEPTABLE_PARENT_DEPARTMENTS);
                // The configured id list is the rule given to ListUtil.filterAndSortByRule
                // together with every department from the accessor.
                return ListUtil.filterAndSortByRule(departmentAccessor.getAll(), departmentIds);
            }
        };
    }

    @Bean
    public DomainedDepartmentCreator domainedDepartmentCreator() {
        // The converter resolves departments through departmentLoader. SERVER_URL is passed as the
        // setting key, and it is the same key the uniqueness resolver collects values from.
        return new DefaultDomainedDepartmentCreator(new DomainedDepartmentCreationRequestToDepartmentEntityConverter(departmentLoader), departmentEntitySaver, customSettingSaver, locationWithDepartmentsSaver, locationLoader, SettingKeys.SERVER_URL, eventer, customSettingLoader);
    }

    @Bean
    public DepartmentActivator departmentActivator() {
        // Activation loads entities by integer id and saves them through the same saver that the
        // creator uses.
        return new DefaultDepartmentActivator(departmentEntityLoader, departmentEntitySaver, eventer);
    }

    @Bean
    public UniquenessResolver<String> serverUrlUniquenessResolver() {
        // The list of server URL values across all setting contexts is cached for 10 seconds. So a
        // URL stored within the last 10 seconds may not be seen yet, and on reload each value is
        // copied into a fresh ArrayList.
        return new ServerUrlUniquenessResolver(new ProvidedProxiedList<String>(TtlCachedProvider.ofSeconds(10, ()->{
            return new ArrayList<>(settingLoader.getContextToValueMap(SettingKeys.SERVER_URL).values());
        })));
    }

    /**
     * Registration waits for ApplicationReadyEvent, so the composite resolver bean is fully built
     * before the dialog resolver is added under the order value 1000.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerCurrentPageDialogs() {
        currentPageDialogsResolver.add(1000, new DepartmentCreatedResponseCurrentPageDialogResolver());
    }

}
