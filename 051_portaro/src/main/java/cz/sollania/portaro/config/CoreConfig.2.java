package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.CompositePasswordAuthenticator;
import cz.sollania.portaro.auth.current.CurrentAuthWebResolver;
import cz.sollania.portaro.auth.current.CurrentAuthWebResolverByHolder;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.bool.StringToBooleanConverter;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.convert.LocaleToStringConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerToAnyConverter;
import cz.sollania.portaro.commons.convert.StringToLocaleConverter;
import cz.sollania.portaro.commons.convert.TildeNullStringToStringConverter;
import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.date.DateRangeToStringConverter;
import cz.sollania.portaro.commons.date.DateToIsoStringConverter;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.date.DatetimeRangeToTimezonedStringConverter;
import cz.sollania.portaro.commons.date.IsoStringToDateConverter;
import cz.sollania.portaro.commons.date.IsoStringToInstantConverter;
import cz.sollania.portaro.commons.date.IsoStringToLocalDateConverter;
import cz.sollania.portaro.commons.date.StringToDateRangeConverter;
import cz.sollania.portaro.commons.date.StringToZonedDateConverter;
import cz.sollania.portaro.commons.date.StringToZonedYearMonthConverter;
import cz.sollania.portaro.commons.date.TimezonedStringToDatetimeRangeConverter;
import cz.sollania.portaro.commons.date.ZonedDate;
import cz.sollania.portaro.commons.date.ZonedDateToStringConverter;
import cz.sollania.portaro.commons.date.ZonedYearMonth;
import cz.sollania.portaro.commons.date.ZonedYearMonthToStringConverter;
import cz.sollania.portaro.commons.io.StringToFileConverter;
import cz.sollania.portaro.commons.json.ByIntConverterJsonDeserializer;
import cz.sollania.portaro.commons.json.FromStringConvertingJsonDeserializer;
import cz.sollania.portaro.commons.json.ToStringConvertingJsonSerializer;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.ProviderByIdProvider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.TimeGranularity;
import cz.sollania.portaro.commons.object.repo.AllValuesProvidedCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.FilteringCodebook;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.department.DepartmentAccessorImpl;
import cz.sollania.portaro.department.HierarchicalDepartmentLoaderByDepartmentLoader;
import cz.sollania.portaro.department.RealRootDepartmentProvider;
import cz.sollania.portaro.department.SpringDbDepartmentLoader;
import cz.sollania.portaro.department.SpringDbDepartmentRidLoader;
import cz.sollania.portaro.form.editor2.bool.BooleanValueEditorType;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.date.DateValueEditorGranularity;
import cz.sollania.portaro.form.editor2.date.DateValueEditorGranularity;
import cz.sollania.portaro.form.editor2.text.TextValueEditorType;
import cz.sollania.portaro.localization.LocalizedTextDeserializer;
import cz.sollania.portaro.localization.LocalizingTextJsonSerializer;
import cz.sollania.portaro.serialcode.RootSerialCodeMatcher;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.user.JsonOnlyForRolePropertyFilter;
import cz.sollania.portaro.user.role.reader.PrintType;
import cz.sollania.portaro.web.locale.CompositeLocaleResolver;
import cz.sollania.portaro.web.locale.CookieOptionalLocaleResolver;
import cz.sollania.portaro.web.locale.ProvidedOptionalLocaleResolver;
import cz.sollania.portaro.web.locale.RequestAttributeOptionalLocaleResolver;
import cz.sollania.portaro.web.locale.RequestHeaderOptionalLocaleResolver;
import cz.sollania.portaro.web.locale.RequestUrlParameterOptionalLocaleResolver;
import jakarta.servlet.http.HttpServletRequest;
import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.core.convert.converter.Converter;
import org.springframework.format.support.DefaultFormattingConversionService;
import org.springframework.format.support.FormattingConversionService;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.security.authentication.event.InteractiveAuthenticationSuccessEvent;
import org.springframework.web.servlet.LocaleResolver;

/**
 * Spring configuration that builds the core shared beans: locale resolution, type conversion, the
 * JSON mapper module, authentication holding and department lookup. Bean methods call one another
 * directly, so they rely on the Spring configuration proxy to hand back the single shared instance
 * instead of a fresh object per call.
 */
@Configuration
@RequiredArgsConstructor
public class CoreConfig {

    @Value("${portaro.rootDepartment}")
    private int rootDepartment;

    @NonNull
    private final Provider<@NonNull Integer> realRootDepartmentIdProvider;

    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;


    @NonNull
    private final HttpServletRequest httpServletRequest;

    @NonNull
    private final ObjectMapper objectMapper;

    @NonNull
    private final ApplicationEventPublisher applicationEventPublisher;

    @NonNull
    private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;

    @Bean
    public LocaleResolver portaroLocaleResolver() {
        final LocaleToStringConverter localeToStringConverter = new LocaleToStringConverter();
        final StringToLocaleConverter stringToLocaleConverter = new StringToLocaleConverter();
        // Resolvers are tried in the order added, and the first that yields a locale wins: request
        // attribute, then the "locale" URL parameter, then the cookie, then the Accept-Language
        // header limited to the enabled locales, and finally the department's default locale
        // setting. Moving the default before the header would stop the browser's choice from ever
        // taking effect.
        return new CompositeLocaleResolver()
            .with(new RequestAttributeOptionalLocaleResolver())
            .with(new RequestUrlParameterOptionalLocaleResolver("locale", stringToLocaleConverter))
            .with(new CookieOptionalLocaleResolver("cz.sollania.portaro.locale", stringToLocaleConverter, localeToStringConverter))
            .with(new RequestHeaderOptionalLocaleResolver(currentDepartmentWebResolver(), enabledLocalesContextualProvider(), fallbackingLocaleResolver()))
            .with(new ProvidedOptionalLocaleResolver(currentDepartmentWebResolver(), settingLoader().getDepartmentedProvider(CoreSettingKeys.DEFAULT_LOCALE)))
            .withSetter(new CookieOptionalLocaleResolver("cz.sollania.portaro.locale", stringToLocaleConverter, localeToStringConverter));
    }

    @Bean
    public WebResolver<Locale> localeWebResolver() {
        // Always returns a present Optional, because the composite resolver ends with the
        // department default and so always produces a locale.
        return (request) -> Optional.of(portaroLocaleResolver().resolveLocale(request));
    }

    @Bean
    public FormattingConversionService conversionService() {
        final DefaultFormattingConversionService bean = new DefaultFormattingConversionService();

        // Each codebook type gets an Integer converter and a String converter built on it, so
        // request parameters such as "12" resolve to the object with id 12. A null source converts
        // to null instead of failing.
        final IdToObjectConverter<Integer, Department> integerToDepartmentConverter =
                new IdToObjectConverter<>(departmentLoader());
        bean.addConverter(Integer.class, Department.class, integerToDepartmentConverter);
        bean.addConverter(String.class, Department.class,
                StringToIntegerToAnyConverter.nullConvertingToNull(integerToDepartmentConverter));

        final IdToObjectConverter<Integer, PrintType> integerToPrintTypeConverter =
                new IdToObjectConverter<>(PrintType.CODEBOOK);
        bean.addConverter(Integer.class, PrintType.class, integerToPrintTypeConverter);
        bean.addConverter(String.class, PrintType.class,
                StringToIntegerToAnyConverter.nullConvertingToNull(integerToPrintTypeConverter));

        final IdToObjectConverter<Integer, TimeGranularity> integerToTimeGranularityConverter =
                new IdToObjectConverter<>(TimeGranularity.CODEBOOK);
        bean.addConverter(Integer.class, TimeGranularity.class, integerToTimeGranularityConverter);
        bean.addConverter(String.class, TimeGranularity.class,
                StringToIntegerToAnyConverter.nullConvertingToNull(integerToTimeGranularityConverter));

        // Registered as a String to String converter, so it applies to every plain string
        // conversion that goes through this service, not only to selected fields.
        bean.addConverter(String.class, String.class,
                new TildeNullStringToStringConverter());

        bean.addConverter(String.class, Boolean.class,
                StringToBooleanConverter.returningNullWhenNullSource());

        bean.addConverter(String.class, File.class, new StringToFileConverter());

        bean.addConverter(String.class, LocalDate.class, new IsoStringToLocalDateConverter());
        bean.addConverter(String.class, Instant.class, new IsoStringToInstantConverter());

        return bean;
    }

    @Bean
    @Scope(proxyMode = ScopedProxyMode.INTERFACES)
    public ConverterRegisterer converterRegisterer() {
        // The scoped proxy exposes only interfaces, so callers must depend on ConverterRegisterer
        // and not on the concrete class. Each registration adds the to-string and from-string pair
        // to the shared conversion service and to the JSON module, so the MVC form and the JSON
        // form of the type stay alike.
        return new MvcAndJsonConverterRegisterer(conversionService(), objectMapperModule(), objectMapper)
            .registerForStringSerializedAndSeserializedObject(Date.class,
                new DateToIsoStringConverter(), new IsoStringToDateConverter())
            .registerForStringSerializedAndSeserializedObject(DateRange.class,
                DateRangeToStringConverter.ofInternalFormat(), StringToDateRangeConverter.ofInternalFormat())
            .registerForStringSerializedAndSeserializedObject(DatetimeRange.class,
                DatetimeRangeToTimezonedStringConverter.ofInternalFormat(), TimezonedStringToDatetimeRangeConverter.ofInternalFormat())
            .registerForStringSerializedAndSeserializedObject(ZonedDate.class,
                new ZonedDateToStringConverter(), new StringToZonedDateConverter())
            .registerForStringSerializedAndSeserializedObject(ZonedYearMonth.class,
                new ZonedYearMonthToStringConverter(), new StringToZonedYearMonthConverter());
    }

    /**
     * Builds the module and registers it on the injected shared ObjectMapper as a side effect. Any
     * mapper made before this bean is created does not get these serializers.
     */
    @Bean
    public SimpleModule objectMapperModule() {
        final SimpleModule objectMapperModule = new SimpleModule("GlobalMapperModule");
        objectMapperModule

            .addSerializer(Text.class,
                    new LocalizingTextJsonSerializer(translator(),
                            localeWebResolver(),
                            currentDepartmentWebResolver(), httpServletRequest))

            .addSerializer(TextValueEditorType.class,
                    new ToStringConvertingJsonSerializer
                            <>(TextValueEditorType.class, TextValueEditorType.TO_JSON_CONVERTER))

            .addSerializer(DateValueEditorGranularity.class,
                    new ToStringConvertingJsonSerializer
                            <>(DateValueEditorGranularity.class, DateValueEditorGranularity.TO_JSON_CONVERTER))

            .addSerializer(DateValueEditorGranularity.class,
                    new ToStringConvertingJsonSerializer
                            <>(DateValueEditorGranularity.class, DateValueEditorGranularity.TO_JSON_CONVERTER))

            .addSerializer(BooleanValueEditorType.class,
                    new ToStringConvertingJsonSerializer
                            <>(BooleanValueEditorType.class, BooleanValueEditorType.TO_JSON_CONVERTER))

            .addSerializer(ValueEditorType.class,
                    new ToStringConvertingJsonSerializer
                            <>(ValueEditorType.class, ValueEditorType.TO_JSON_CONVERTER))



            .addDeserializer(File.class,
                    new FromStringConvertingJsonDeserializer<>(File.class, new StringToFileConverter()))

            .addDeserializer(Text.class, new LocalizedTextDeserializer())

            .addDeserializer(TimeGranularity.class,
                    new ByIntConverterJsonDeserializer<>(TimeGranularity.class, new IdToObjectConverter<>(TimeGranularity.CODEBOOK)))

            .addDeserializer(Department.class,
                    new ByIntConverterJsonDeserializer<>(Department.class, new IdToObjectConverter<>(departmentLoader())))

            .addDeserializer(PrintType.class,
                    new ByIntConverterJsonDeserializer<>(PrintType.class, new IdToObjectConverter<>(PrintType.CODEBOOK)));



        // Must happen before the mapper serializes any Text or codebook value.
        objectMapper.registerModule(objectMapperModule);
        return objectMapperModule;
    }



    @Bean
    public CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver() {
        return new CompositeUserAuthenticationAuthenticationResolver();
    }

    @Bean
    public CompositePasswordAuthenticator compositePasswordAuthenticator() {
        return new CompositePasswordAuthenticator();
    }

    @Bean
    public AuthenticationHolder authenticationHolder() {
        // Creating the holder also installs the "jsonOnlyForRoleFilter" on the shared
        // ObjectMapper. Classes that refer to that filter id fail to serialize until this bean has
        // been created.
        final AuthenticationHolder authenticationHolder = new AuthenticationHolder(compositeUserAuthenticationAuthenticationResolver());

        objectMapper.setFilterProvider(new SimpleFilterProvider()
                .addFilter("jsonOnlyForRoleFilter", new JsonOnlyForRolePropertyFilter(authenticationHolder)));

        // Each successful evided authentication is republished as a Spring
        // interactive-authentication success event, with AuthenticationHolder as the source, so
        // Spring listeners for that event are notified.
        authenticationHolder.addOnEvidedSuccessListener(authentication -> {
            applicationEventPublisher.publishEvent(new InteractiveAuthenticationSuccessEvent(authentication, AuthenticationHolder.class));
        });

        return authenticationHolder;
    }

    @Bean
    public CurrentAuthWebResolver currentAuthWebResolver() {
        return new CurrentAuthWebResolverByHolder(authenticationHolder());
    }

    @Bean
    public Codebook<Department, Integer> departmentLoader() {
        // Loaded from the database and held in a static cache keyed by the simple class name.
        final Codebook<Department, Integer> baseCodebook = codebookLoaderBuilderFactory.create()
                .providedBy(new SpringDbDepartmentLoader(jdbcTemplate, queryFactory))
                .staticCached(Department.class.getSimpleName())
                .build();

        // deleted departments are left out of getAll only, lookups by id still find them
        return FilteringCodebook.filteredGetAllOnly(baseCodebook, department -> department.getDeletionEventId() == null);
    }

    /**
     * Lookup of departments by UUID. Unlike the id loader, no cache is set up here.
     */
    @Bean
    public Codebook<Department, UUID> departmentRidLoader() {
        final Codebook<Department, UUID> baseCodebook = AllValuesProvidedCodebook
                .ofRidentified(new SpringDbDepartmentRidLoader(jdbcTemplate, queryFactory));

        // As with the id loader, deleted departments are left out of getAll only, and lookups by
        // UUID still find them.
        return FilteringCodebook.filteredGetAllOnly(baseCodebook, department -> department.getDeletionEventId() == null);
    }

    @Bean
    public DepartmentAccessor departmentAccessor() {
        return new DepartmentAccessorImpl(departmentLoader(), hierachicalDepartmentLoader());
    }

    @Bean
    public HierarchicalDepartmentLoaderByDepartmentLoader hierachicalDepartmentLoader() {
        return new HierarchicalDepartmentLoaderByDepartmentLoader(departmentLoader());
    }

    /**
     * The configured id wins when it is set. Otherwise the injected provider of the real root id
     * is used.
     */
    @Bean
    public Provider<@NonNull Integer> rootDepartmentIdProvider() {
        // -1 means no root department is configured, so the real root is used
        if (rootDepartment != -1) {
            return StaticProvider.of(rootDepartment);
        } else {
            return realRootDepartmentIdProvider;
        }
    }

    @Bean
    public Provider<@NonNull Department> rootDepartmentProvider() {
        // If the id provider gives -1, the real root department is returned instead of looking up
        // id -1.
        final Provider<@NonNull Department> rootDepartmentProvider = ProviderByIdProvider.of(departmentLoader(), rootDepartmentIdProvider())
                .withDefaultSupport(realRootDepartmentProvider(), -1);
        return rootDepartmentProvider;
    }

    @Bean
    public Provider<@NonNull Department> realRootDepartmentProvider() {
        return new RealRootDepartmentProvider(departmentLoader());
    }

    @Bean
    public Provider<@NullableNotBlank String> rootServerUrlProvider() {
        return settingLoader().getOnRootProvider(CoreSettingKeys.SERVER_URL);
    }

    @Bean
    public Provider<@NonNull Boolean> localhostEnvironmentProvider() {
        return rootServerUrlProvider().optionally()
                .andThen(s -> s.isPresent() && s.get().equals("http://localhost"));
    }

    /**
     * Per-department server URL. rootServerUrlProvider reads the same setting, but only on the
     * root department.
     */
    @Bean
    public ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider() {
        return settingLoader().getDepartmentedProvider(CoreSettingKeys.SERVER_URL);
    }

    /**
     * The serial code read on the root department. serialCodeProvider gives the per-department
     * value of the same setting.
     */
    @Bean
    public Provider<@NonNull String> rootSerialCodeProvider() {
        return settingLoader().getOnRootProvider(SettingKeys.SERIAL_CODE);
    }

    @Bean
    public RootSerialCodeMatcher rootSerialCodeMatcher() {
        return new RootSerialCodeMatcher(rootSerialCodeProvider());
    }

    @Bean
    public ContextualProvider<Department, @NonNull String> serialCodeProvider() {
        return settingLoader().getDepartmentedProvider(SettingKeys.SERIAL_CODE);
    }
}
