/*
 * Spring configuration for the CPK integration, keyed by department. It builds settings-backed
 * providers for the API flag, base URL, institution key and export flag, and from them the
 * contextual client, its controller, the dedup-id resolver and an export asserter. Bean methods
 * call each other, for example cpkApiController() calls contextualCpkClient(). In a @Configuration
 * class such calls return the container's singleton rather than a new object. The export flag
 * gates both the dedup-id resolver and the asserter.
 */
package cz.sollania.portaro.ext.cpk;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.cpk.json.SearchCpkResponseToResultConverter;
import cz.sollania.portaro.record.export.RecordExportSettingKeys;
import cz.sollania.portaro.setting.SettingLoader;

import feign.RequestInterceptor;

import java.beans.ConstructorProperties;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"userAgentAddingInterceptor", "settingLoader"}))
public class CpkConfig {

    // Passed as the feature label to the export-enabled asserter.
    public static final String FEATURE_NAME = "cpk-export";

    @NonNull private final RequestInterceptor userAgentAddingInterceptor;
    @NonNull private final SettingLoader settingLoader;

    @Bean
    public CpkApiController cpkApiController() {
        return new CpkApiController(contextualCpkClient());
    }

    @Bean
    public ContextualProvider<Department, @NonNull Boolean> cpkApiEnabledProvider() {
        return settingLoader.getDepartmentedProvider(CpkSettingKeys.API_ENABLED);
    }

    @Bean
    public ContextualProvider<Department, @NonNull String> cpkBaseUrlProvider() {
        return settingLoader.getDepartmentedProvider(CpkSettingKeys.BASE_URL);
    }

    // The institution key setting may be unset. The provider is wrapped with throwingWhenNull
    // before it reaches the prefix resolver, whose field expects a non-null key.
    @Bean
    public ContextualProvider<Department, @NullableNotBlank String> cpkInstitutionKeyProvider() {
        return settingLoader.<@NullableNotBlank String>getDepartmentedProvider(CpkSettingKeys.INSTITUTION_KEY)
            .throwingWhenNull();
    }

    @Bean
    public ContextualProvider<Department, @NonNull Boolean> cpkExportEnabledProvider() {
        return settingLoader.getDepartmentedProvider(RecordExportSettingKeys.CPK_EXPORT_ENABLED);
    }

    // Checks the department's export flag, using the flag value itself as the condition and
    // FEATURE_NAME as the label.
    @Bean
    public Consumer<Department> cpkExportEnabledAsserter() {
        return cpkExportEnabledProvider().toEnabledAsserter(
                value -> value,
                FEATURE_NAME,
                null);
    }

    // Strips the institution-key prefix from CPK ids. The optionallyEnabled wrapper makes every
    // lookup return empty for departments where export is disabled.
    @Bean
    public CpkDedupIdLocalDbRecordIdResolver<Department> cpkDedupIdLocalDbRecordIdResolver() {
        return new PrefixProvidedCpkDedupIdLocalDbRecordIdResolver<>(cpkInstitutionKeyProvider())
            .optionallyEnabled(cpkExportEnabledProvider());
    }

    // The base URL is resolved per department on every call. The shared user-agent interceptor and
    // this configuration's own mapper are attached to each request.
    @Bean
    public ContextualCpkClient<Department> contextualCpkClient() {
        return new DynamicContextualCpkClient<>(
                cpkBaseUrlProvider(),
                userAgentAddingInterceptor,
                cpkClientObjectMapper(),
                new SearchCpkResponseToResultConverter());
    }

    // Exposed as a bean, and the same instance reaches the client through the bean-method call
    // above.
    @Bean
    public ObjectMapper cpkClientObjectMapper() {
        return new CpkClientObjectMapperFactory().get();
    }

}
