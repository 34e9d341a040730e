/*
 * Builds the Spring beans that render Velocity templates and that list and parse template
 * descriptors. One VelocityEngine reads templates through a department-aware loader, which tries
 * custom files before the classpath. VelocityTemplateEngine wraps that engine with translation,
 * server URL, default locale, institution and searcher support. Descriptors of the available
 * templates come from custom files and classpath .vtl files, which are merged, cached and looked
 * up by the loader the REST controller uses. Once the application is ready, strings become
 * convertible into TemplateDescriptor both in JSON and in Spring conversion.
 */
package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.module.SimpleModule;

import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.json.FromStringConvertingJsonDeserializer;
import cz.sollania.portaro.commons.localization.TranslationResolver;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.CompositeAllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.file.custom.CustomFile;
import cz.sollania.portaro.file.custom.ResourceLoaderByCustomFileLoader;
import cz.sollania.portaro.search.factory.VelocitySearcherFactory;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.template.AllTemplateDescriptorsProviderByCustomFileLoader;
import cz.sollania.portaro.template.AllTemplateDescriptorsProviderClasspath;
import cz.sollania.portaro.template.BasicTemplateDescriptor;
import cz.sollania.portaro.template.CachingAllTemplateDescriptorsProvider;
import cz.sollania.portaro.template.ClasspathFileTemplateResourceLoader;
import cz.sollania.portaro.template.MaybeDepartmentedTemplateResourceLoader;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateDescriptorLoader;
import cz.sollania.portaro.template.TemplateDescriptorLoaderByAllValuesProvider;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.velocity.VelocityResourceLoaderByTemplateLoader;
import cz.sollania.portaro.template.velocity.VelocityTemplateEngine;
import cz.sollania.portaro.view.web.rest.TemplateApiController;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.velocity.app.VelocityEngine;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.format.FormatterRegistry;

/**
 * The ConstructorProperties names are matched to the constructor parameters, which Lombok builds
 * in field declaration order. A new field therefore needs its name added at the same position.
 */
@Configuration
@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({ "publicContextPath", "cacheService", "settingLoader", "serverUrlProvider", "systemInstitutionProvider", "translator", "translationResolver", "hierarchyTraversingCustomFileLoader", "customFileLoader", "cachedUnsecuredFileDataStreamer", "velocitySearcherFactory", "objectMapperModule", "conversionService"})})
public class TemplateConfig {

    private final @NonNull Provider<@NonNull String> publicContextPath;
    private final @NonNull CacheService cacheService;
    private final @NonNull SettingLoader settingLoader;
    // The URL may be null per department, so templateEngine passes it through throwingWhenNull
    // rather than handing it over as it is.
    private final @NonNull ContextualProvider<Department,@NullableNotBlank String> serverUrlProvider;
    private final @NonNull ContextualProvider<Department,@NonNull SystemInstitution> systemInstitutionProvider;
    private final @NonNull Translator<Department> translator;
    private final @NonNull TranslationResolver<Department> translationResolver;
    // Serves the Velocity resource loader when it reads template bodies. Descriptor listing uses
    // the plain codebook below instead of this hierarchy-traversing one.
    private final @NonNull ByIdOptLoadable<CustomFile,String> hierarchyTraversingCustomFileLoader;
    private final @NonNull Codebook<CustomFile,String> customFileLoader;
    private final @NonNull FileDataStreamer cachedUnsecuredFileDataStreamer;
    private final @NonNull VelocitySearcherFactory velocitySearcherFactory;
    // This field and the next are not changed while beans are built. registerConverters adds to
    // them only after startup.
    private final @NonNull SimpleModule objectMapperModule;
    private final @NonNull FormatterRegistry conversionService;

    @Bean
    public TemplateApiController templateController() {
        // Inside a @Configuration class this call goes through Spring's proxy, so the controller
        // gets the shared singleton loader and not a new one with its own cache.
        return new TemplateApiController(templateDescriptorLoader());
    }

    @Bean
    public VelocityEngine velocityEngine() {
        // Configure TemplateLoader with custom files and classpath
        MaybeDepartmentedTemplateResourceLoader templateLoader = new MaybeDepartmentedTemplateResourceLoader(
                new ResourceLoaderByCustomFileLoader(hierarchyTraversingCustomFileLoader, cachedUnsecuredFileDataStreamer),
                // Classpath fallback
                new ClasspathFileTemplateResourceLoader(List.of("velocity"), true));

        VelocityEngine ve = new VelocityEngine();

        // Only this one named loader is registered, so every template and the macro library below
        // are resolved through templateLoader.
        ve.setProperty("resource.loaders", "templateloader");
        ve.setProperty("resource.loader.templateloader.class", VelocityResourceLoaderByTemplateLoader.class.getName());
        // The loader object itself, not a class name, is put in as a property value for
        // VelocityResourceLoaderByTemplateLoader to use.
        ve.setProperty("resource.loader.templateloader.templateLoader", templateLoader);
        // With caching on, Velocity keeps parsed templates and checks a source for changes at most
        // every 3 seconds, so an edited custom file is picked up after a short delay.
        ve.setProperty("resource.loader.templateloader.cache", true);
        ve.setProperty("resource.loader.templateloader.modification_check_interval", 3L);

        // bc keeps Velocity 1.x whitespace handling around directives. The next setting makes #if
        // test only null and false, so an empty string or an empty list still counts as true.
        ve.setProperty("parser.space_gobbling", "bc");
        ve.setProperty("directive.if.empty_check", "false");
        // Global macros are loaded from this path through the same resource loader as the
        // templates.
        ve.setProperty("velocimacro.library.path", "/html/macros.vtl");

        // Keeps a pool of up to 20 parsers for reuse between parse calls.
        ve.setProperty("parser.pool.size", 20);

        // Enables an inline (#macro) to be defined in a template and then used in that template.
        ve.setProperty("velocimacro.inline.allow", true);

        // When enabled, velocity will replace the macro with the most recent definition each time an inline macro definition is parsed.
        ve.setProperty("velocimacro.inline.replace_global", true);
        return ve;
    }

    @Bean
    public TemplateEngine templateEngine() {

        // velocityEngine() is routed through the proxy as well, so the engine wraps the same
        // VelocityEngine singleton that Spring exposes.
        return new VelocityTemplateEngine(
                velocityEngine(),
                translator,
                translationResolver,
                serverUrlProvider.throwingWhenNull(),
                publicContextPath,
                settingLoader.getDepartmentedProvider(CoreSettingKeys.DEFAULT_LOCALE),
                systemInstitutionProvider,
                velocitySearcherFactory);
    }

    @Bean
    public AllValuesProvider<TemplateDescriptor> allTemplateDescriptorsProvider() {
        var bean = CompositeAllValuesProvider.of(
            new AllTemplateDescriptorsProviderByCustomFileLoader(customFileLoader, List.of("cert")),
            new AllTemplateDescriptorsProviderClasspath("classpath:velocity/*.vtl", "macros.vtl", "html"));
        // The merged list is wrapped in a cache, so the composite scan runs again only after the
        // templateDescriptors cache is cleared.
        var cached = new CachingAllTemplateDescriptorsProvider(bean);
        // Cleaning under either the TemplateDescriptor or the CustomFile name clears
        // templateDescriptors, so a change to custom files leads to a fresh scan on the next
        // listing.
        cacheService.registerSpringCacheCleaner(TemplateDescriptor.class.getSimpleName(), "templateDescriptors");
        cacheService.registerSpringCacheCleaner(CustomFile.class.getSimpleName(), "templateDescriptors");
        return cached;
    }

    @Bean
    public TemplateDescriptorLoader templateDescriptorLoader() {
        // Looks descriptors up in the cached full list, and gets the singleton provider through
        // the proxied call.
        return new TemplateDescriptorLoaderByAllValuesProvider(allTemplateDescriptorsProvider());
    }

    // Runs once on ApplicationReadyEvent, after the context has fully started, not during bean
    // creation.
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // JSON string values are cast to String and parsed by BasicTemplateDescriptor.parse.
        objectMapperModule.addDeserializer(TemplateDescriptor.class,
                new FromStringConvertingJsonDeserializer(TemplateDescriptor.class, (value) -> BasicTemplateDescriptor.parse((String) value)));

        // The same parse serves Spring type conversion, so bound parameters of type
        // TemplateDescriptor accept the same string form as JSON.
        conversionService.addConverter(String.class, TemplateDescriptor.class, (value) -> BasicTemplateDescriptor.parse((String) value));
    }
}
