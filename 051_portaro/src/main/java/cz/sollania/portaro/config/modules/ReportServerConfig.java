/*
 * Wires the report server feature into Spring. It builds an API controller on top of a loader that
 * first checks a per-department enabled setting and only then reads the root folder and calls the
 * server through a client built from per-department URL and reader and editor credentials. A form
 * creator for template parameters draws on location, department and reader category codebooks.
 * Once the application is ready, two export permissions are registered, both gated on the same
 * enabled setting. The bean methods call each other directly, and with Spring's configuration
 * proxying the controller, loader and client share single instances.
 */
package cz.sollania.portaro.config.modules;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.report.server.DynamicDepartmentedReportServerClient;
import cz.sollania.portaro.ext.report.server.EnabledAssertingReportServerLoader;
import cz.sollania.portaro.ext.report.server.ReportServerApiController;
import cz.sollania.portaro.ext.report.server.ReportServerLoader;
import cz.sollania.portaro.ext.report.server.ReportServerSecurityActions;
import cz.sollania.portaro.ext.report.server.ReportServerSettingsKeys;
import cz.sollania.portaro.ext.report.server.SimpleReportServerLoader;
import cz.sollania.portaro.ext.report.server.TemplateParametersFormCreator;
import cz.sollania.portaro.form.form.FormByFormObjectFactory;
import cz.sollania.portaro.form.submit.FormSubmitTargetByFormObjectResolver;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import feign.RequestInterceptor;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.val;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

import static cz.sollania.portaro.security.PermissionResolver.and;
import static cz.sollania.portaro.security.PermissionResolver.or;

/**
 * Lombok generates the constructor over the final fields in declaration order, and the names
 * listed here are matched to its parameters by position, so adding or reordering a field means
 * updating this list in step.
 */
@Configuration
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "userAgentAddingInterceptor",
        "settingLoader",
        "messageConverters",
        "permissionRegistry",
        "permissionFactory",
        "securityManager",
        "formByFormObjectFactory",
        "formSubmitTargetByFormObjectResolver",
        "modelAndPageViewFactory",
        "locationLoader",
        "departmentLoader",
        "readerCategoryLoader",
        "translator"
})))
public class ReportServerConfig {
    // Given to the enabled asserter together with the coded message, which it uses when the
    // feature is switched off.
    public static final String FEATURE_NAME = "Report Server";

    @NonNull private final RequestInterceptor userAgentAddingInterceptor;
    @NonNull private final SettingLoader settingLoader;
    // Passed on as a factory, so the converters are fetched only when the client calls getObject,
    // not while this configuration is being built.
    @NonNull private final ObjectFactory<HttpMessageConverters> messageConverters;
    @NonNull private final PermissionRegistry permissionRegistry;
    @NonNull private final PermissionFactory permissionFactory;
    @NonNull private final SecurityManager securityManager;
    @NonNull private final FormByFormObjectFactory formByFormObjectFactory;
    @NonNull private final FormSubmitTargetByFormObjectResolver formSubmitTargetByFormObjectResolver;
    @NonNull private final ModelAndPageViewFactory modelAndPageViewFactory;
    @NonNull private final Codebook<Location, Integer> locationLoader;
    @NonNull private final Codebook<Department, Integer> departmentLoader;
    @NonNull private final Codebook<ReaderCategory, String> readerCategoryLoader;
    @NonNull private final Translator<Department> translator;

    @Bean
    public ReportServerApiController reportServerApiController() {
        // The record root folder goes in as a provider rather than a value read once here, so it
        // can differ by department and fond.
        return new ReportServerApiController(
                reportServerLoader(),
                templateParametersFormCreator(),
                modelAndPageViewFactory,
                settingLoader.getDepartmentedFondedValuesProvider(ReportServerSettingsKeys.REPORT_SERVER_RECORD_ROOT_FOLDER),
                translator
        );
    }

    @Bean
    public ReportServerLoader reportServerLoader() {
        // The outer loader checks the enabled setting before delegating to the simple loader. The
        // identity lambda treats the boolean setting itself as the condition, so a department with
        // the setting false gets the coded not-enabled message instead of a server call.
        return new EnabledAssertingReportServerLoader(
                settingLoader.getDepartmentedProvider(ReportServerSettingsKeys.REPORT_SERVER_ENABLED)
                        .toEnabledAsserter(enabled -> enabled, FEATURE_NAME, Texts.ofMessageCoded("reportServer.message.ReportServerNotEnabled")),
                new SimpleReportServerLoader(
                        settingLoader.getDepartmentedProvider(ReportServerSettingsKeys.REPORT_SERVER_ROOT_FOLDER).throwingWhenNull(),
                        dynamicDepartmentedReportServerClient()
                )
        );
    }

    @Bean
    public DynamicDepartmentedReportServerClient dynamicDepartmentedReportServerClient() {
        // Each of the five settings is wrapped with throwingWhenNull, so a department lacking the
        // URL or either client id and token pair fails when that value is resolved. The user agent
        // interceptor, the converter factory and the security manager are handed over unchanged.
        return new DynamicDepartmentedReportServerClient(
                settingLoader.getDepartmentedProvider(ReportServerSettingsKeys.REPORT_SERVER_API_URL).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(ReportServerSettingsKeys.REPORT_SERVER_READER_CLIENT_ID).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(ReportServerSettingsKeys.REPORT_SERVER_READER_CLIENT_TOKEN).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(ReportServerSettingsKeys.REPORT_SERVER_EDITOR_CLIENT_ID).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(ReportServerSettingsKeys.REPORT_SERVER_EDITOR_CLIENT_TOKEN).throwingWhenNull(),
                userAgentAddingInterceptor,
                messageConverters,
                securityManager
        );
    }

    @Bean
    public TemplateParametersFormCreator templateParametersFormCreator() {
        return new TemplateParametersFormCreator(
                formByFormObjectFactory,
                formSubmitTargetByFormObjectResolver,
                locationLoader,
                departmentLoader,
                readerCategoryLoader
        );
    }

    // Runs on ApplicationReadyEvent, after the registry and factory beans are fully built. Admin
    // export needs the feature enabled and edit rights. Plain export needs the feature enabled and
    // either an authenticated active user with ROLE_READER or edit rights. For example, a
    // ROLE_READER user without edit rights may export only where the setting is true, and no role
    // gets past the first term where it is false.
    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // One provider serves both rules, so a single setting turns both exports on or off
        // together.
        val reportServerEnableProvider = settingLoader.getDepartmentedProvider(ReportServerSettingsKeys.REPORT_SERVER_ENABLED);

        permissionRegistry.add(ReportServerSecurityActions.REPORT_SERVER_ADMIN_EXPORT, and(
                permissionFactory.enabled(reportServerEnableProvider, Texts.ofNative("Report server is not enabled")),
                permissionFactory.edit()
        ));

        permissionRegistry.add(ReportServerSecurityActions.REPORT_SERVER_EXPORT, and(
                permissionFactory.enabled(reportServerEnableProvider, Texts.ofNative("Report server is not enabled")),
                or(
                        permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_READER"),
                        permissionFactory.edit()
                )
        ));
    }
}
