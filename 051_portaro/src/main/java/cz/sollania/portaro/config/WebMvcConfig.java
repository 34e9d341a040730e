package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.BasicUserAuthentication;
import cz.sollania.portaro.auth.current.ActiveUserWebArgumentResolver;
import cz.sollania.portaro.auth.current.CurrentAuthWebResolver;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.localization.TranslationResolver;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.localization.UserFriendlyExceptionTextResolver;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.config.web.RequestMappingSupportingWebMvcConfigurationSupport;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.AdhocValidator;
import cz.sollania.portaro.form.validation.ValidFormObjectControllerAdvice;
import cz.sollania.portaro.search.MapToMapSearchParamsConverter;
import cz.sollania.portaro.search.view.MapSearchParamsMethodArgumentResolver;
import cz.sollania.portaro.search.view.SearchTextResolver;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.logging.ClientRequestCreatingInterceptor;
import cz.sollania.portaro.logging.ClientSession;
import cz.sollania.portaro.logging.ClientSessionRepository;
import cz.sollania.portaro.logging.ClientSessionWebArgumentResolver;
import cz.sollania.portaro.view.web.currentdepartment.CurrentDepartmentWebArgumentResolver;
import cz.sollania.portaro.view.web.customfile.CustomFileResourceResolver;
import cz.sollania.portaro.view.web.ratelimit.RateLimitInterceptor;
import cz.sollania.portaro.view.web.rss.RssSearchHttpMessageConverter;
import cz.sollania.portaro.web.MessageConverterListModifier;
import cz.sollania.portaro.web.NullableWebResolverAdaptingHandlerMethodArgumentResolver;
import cz.sollania.portaro.web.UrlWebResolver;
import cz.sollania.portaro.web.WebResolverAdaptingHandlerMethodArgumentResolver;
import cz.sollania.portaro.web.client.WebClientRequest;
import cz.sollania.portaro.web.exception.ExceptionHttpStatusResolver;
import cz.sollania.portaro.web.exception.ExceptionObjectResolver;
import cz.sollania.portaro.web.exception.ExceptionResponseLogger;
import cz.sollania.portaro.web.mediatype.RequestMatchingContentNegotiationStrategy;
import cz.sollania.portaro.web.page.CurrentPageFactory;
import cz.sollania.portaro.web.page.ExceptionModelAndViewResolver;
import cz.sollania.portaro.web.page.SettableModelAndPageViewFactory;
import cz.sollania.portaro.web.page.SimpleExceptionModelAndViewResolver;
import cz.sollania.portaro.web.server.ServerUrlWebArgumentResolver;
import cz.sollania.portaro.web.swagger.SwaggerDeprecatedPropertyCustomizer;

import java.beans.ConstructorProperties;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springdoc.core.converters.SchemaPropertyDeprecatingConverter;
import org.springdoc.webmvc.ui.SwaggerWebMvcConfigurer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.format.support.FormattingConversionService;
import org.springframework.http.CacheControl;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.xml.MappingJackson2XmlHttpMessageConverter;
import org.springframework.security.web.servlet.util.matcher.PathPatternRequestMatcher;
import org.springframework.web.accept.ContentNegotiationManager;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.mvc.annotation.ResponseStatusExceptionResolver;
import org.springframework.web.servlet.mvc.method.annotation.ServletWebArgumentResolverAdapter;
import org.springframework.web.util.DisconnectedClientHelper;

/**
 * A Spring configuration whose dependencies all arrive through the Lombok-generated all-args
 * constructor. Lombok orders constructor parameters by field order, and the ConstructorProperties
 * names are listed in that same order, so each parameter carries the name of the field it fills
 * and the container can match beans by name. Adding, removing or reordering a field means changing
 * this name list to match, or arguments would be bound under the wrong names.
 */
@Configuration
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "publicContextPath", "objectMapper", "settingLoader", "currentDepartmentWebResolver", "rootDepartmentProvider",
        "currentAuthWebResolver", "authenticationHolder", "translator", "translationResolver", "serverUrlProvider", "serverUrlWebResolver",
        "searchTitleResolver", "webClientRequestWebResolver", "clientRequestSaver", "mapToMapSearchParamsConverter", "clientSessionRepository",
        "conversionService", "portaroLocaleResolver", "currentDepartmentProvider", "xmlMapper", "exceptionHttpStatusResolver",
        "exceptionResponseObjectResolver", "exceptionResponseLogger", "freeMarkerAngularTemplatesViewResolver",
        "userFriendlyExceptionTextResolver", "adhocValidator", "swaggerWebMvcConfigurer", "bytesRangeWebResolver"
})))
public class WebMvcConfig extends RequestMappingSupportingWebMvcConfigurationSupport {

    // Read when the view controllers are registered, and the result is concatenated into fixed
    // redirect targets, so a later change of the provided value does not change those redirects.
    private final @NonNull Provider<@NonNull String> publicContextPath;
    private final @NonNull ObjectMapper objectMapper;
    private final @NonNull SettingLoader settingLoader;
    private final @NonNull WebResolver<Department> currentDepartmentWebResolver;
    private final @NonNull Provider<Department> rootDepartmentProvider;
    private final @NonNull CurrentAuthWebResolver currentAuthWebResolver;
    private final @NonNull AuthenticationHolder authenticationHolder;
    private final @NonNull Translator<Department> translator;
    private final @NonNull TranslationResolver<Department> translationResolver;
    private final @NonNull ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider;
    private final @NonNull UrlWebResolver serverUrlWebResolver;
    private final @NonNull SearchTextResolver searchTitleResolver;
    // One resolver serves three consumers: the WebClientRequest handler argument and both
    // interceptors obtain their WebClientRequest through it.
    private final @NonNull WebResolver<WebClientRequest> webClientRequestWebResolver;
    private final @NonNull Saver<WebClientRequest, ClientSession> clientRequestSaver;
    private final @NonNull MapToMapSearchParamsConverter mapToMapSearchParamsConverter;
    private final @NonNull ClientSessionRepository clientSessionRepository;
    private final @NonNull FormattingConversionService conversionService;
    private final @NonNull LocaleResolver portaroLocaleResolver;
    private final @NonNull Provider<Department> currentDepartmentProvider;
    private final @NonNull ObjectMapper xmlMapper;
    private final @NonNull ExceptionHttpStatusResolver exceptionHttpStatusResolver;
    private final @NonNull ExceptionObjectResolver<Throwable> exceptionResponseObjectResolver;
    private final @NonNull ExceptionResponseLogger exceptionResponseLogger;
    private final @NonNull ViewResolver freeMarkerAngularTemplatesViewResolver;
    private final @NonNull UserFriendlyExceptionTextResolver userFriendlyExceptionTextResolver;
    private final @NonNull AdhocValidator adhocValidator;
    private final @NonNull SwaggerWebMvcConfigurer swaggerWebMvcConfigurer;
    private final @NonNull WebResolver<BytesRange> bytesRangeWebResolver;

    // Overriding the bean method makes Spring MVC use the injected resolver as its locale
    // resolver. Later calls to localeResolver() inside this @Configuration class go through the
    // configuration proxy and return this same bean.
    @Bean
    @Override
    public @NonNull LocaleResolver localeResolver() {
        return portaroLocaleResolver;
    }

    // Replaces the MVC conversion service with the injected one, so binding and conversion of
    // handler arguments use its registered converters and formatters.
    @Bean
    @Override
    public @NonNull FormattingConversionService mvcConversionService() {
        return conversionService;
    }

    @Override
    public void addCorsMappings(CorsRegistry registry) {
        registry.addMapping("/api/**").allowedMethods("*").allowCredentials(false);
    }

    @Override
    public void addViewControllers(ViewControllerRegistry registry) {
        // setContextRelative(false) stops the servlet context path from being prepended, so the
        // target is exactly the public context path plus the suffix; e.g. with a public path of
        // /portaro, a request for /db is redirected to /portaro/db/.
        registry.addRedirectViewController("/db", publicContextPath.get() + "/db/").setContextRelative(false);
        registry.addRedirectViewController("/appserver/manager", publicContextPath.get() + "/appserver/manager/").setContextRelative(false);
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // The favicon is looked up under custom:/design before the classpath image folder, and
        // CustomFileResourceResolver joins the chain that resourceChain(true) makes caching.
        // setOptimizeLocations(true) keeps only the locations that exist at startup, and clients
        // may cache the response for one day.
        registry.addResourceHandler("/favicon.png").addResourceLocations("custom:/design", "classpath:/resources/img/")
                .setOptimizeLocations(true).setCacheControl(CacheControl.maxAge(Duration.ofDays(1))).resourceChain(true)
                .addResolver(new CustomFileResourceResolver());

        // The remaining static handlers serve classpath resources, robots.txt and the db-scheduler
        // UI files, each with the same one-day cache control and a caching resolver chain.
        registry.addResourceHandler("/resources/**").addResourceLocations("classpath:/resources/").setOptimizeLocations(true)
                .setCacheControl(CacheControl.maxAge(Duration.ofDays(1))).resourceChain(true);
        registry.addResourceHandler("/robots.txt").addResourceLocations("classpath:/resources/").setOptimizeLocations(true)
                .setCacheControl(CacheControl.maxAge(Duration.ofDays(1))).resourceChain(true);
        registry.addResourceHandler("/db-scheduler-ui/**").addResourceLocations("classpath:/static/db-scheduler-ui/").setOptimizeLocations(true)
                .setCacheControl(CacheControl.maxAge(Duration.ofDays(1))).resourceChain(true);

        // Hands the same registry to the springdoc configurer so it can register the Swagger UI
        // resource handlers alongside the ones above.
        swaggerWebMvcConfigurer.addResourceHandlers(registry);
    }

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
        // Spring asks argument resolvers in list order and uses the first whose supportsParameter
        // accepts the parameter. A type claimed by two entries therefore goes to the earlier one,
        // and these custom entries come after Spring's built-in resolvers.
        resolvers.add(new ServletWebArgumentResolverAdapter(new CurrentDepartmentWebArgumentResolver(currentDepartmentWebResolver)));
        // The generic WebResolver adapter is bound to an explicit parameter type, here
        // BasicUserAuthentication; WebClientRequest is bound the same way further down.
        resolvers.add(new WebResolverAdaptingHandlerMethodArgumentResolver(BasicUserAuthentication.class, currentAuthWebResolver));
        resolvers.add(new ServletWebArgumentResolverAdapter(new ActiveUserWebArgumentResolver(authenticationHolder)));
        resolvers.add(new ServletWebArgumentResolverAdapter(new ServerUrlWebArgumentResolver(serverUrlWebResolver)));
        resolvers.add(new MapSearchParamsMethodArgumentResolver(mapToMapSearchParamsConverter));
        resolvers.add(new ClientSessionWebArgumentResolver(clientSessionRepository));
        resolvers.add(new WebResolverAdaptingHandlerMethodArgumentResolver(WebClientRequest.class, webClientRequestWebResolver));
        // BytesRange goes through the nullable form of the adapter, unlike the two WebResolver
        // bindings above, which use the plain form.
        resolvers.add(new NullableWebResolverAdaptingHandlerMethodArgumentResolver<>(BytesRange.class, bytesRangeWebResolver));
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // preHandle runs in registration order, so ClientRequestCreatingInterceptor, which is
        // given the saver, runs before RateLimitInterceptor on each request. If the first one's
        // preHandle returns false, the second is not called for that request.
        registry.addInterceptor(new ClientRequestCreatingInterceptor(webClientRequestWebResolver, clientRequestSaver));
        registry.addInterceptor(new RateLimitInterceptor(webClientRequestWebResolver));
    }

    // The body just delegates to the parent. The override exists to mark Spring's manager as the
    // primary ContentNegotiationManager bean, so injection by type picks it when other managers
    // are present; exceptionModelAndViewResolver receives this instance.
    @Override
    @Bean
    @Primary
    public @NonNull ContentNegotiationManager mvcContentNegotiationManager() {
        return super.mvcContentNegotiationManager();
    }

    @Override
    public void configureContentNegotiation(ContentNegotiationConfigurer configurer) {
        // With favorParameter on, a format request parameter is matched against the registered
        // keys before the Accept header is checked, so ?format=rss20 requests application/rss+xml.
        // The default strategy applies only when the request names no specific type.
        configurer
                .defaultContentTypeStrategy(requestMatchingContentNegotiationStrategy())
                .favorParameter(true)
                .parameterName("format")
                .mediaType("rss20", new MediaType("application", "rss+xml"));
    }

    @Bean
    public RequestMatchingContentNegotiationStrategy requestMatchingContentNegotiationStrategy() {
        return new RequestMatchingContentNegotiationStrategy()
                .add(PathPatternRequestMatcher.withDefaults().matcher("/api/**"), List.of(MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML));
    }

    @Override
    public void extendMessageConverters(@NonNull List<HttpMessageConverter<?>> converters) {
        // All existing Jackson JSON converters are removed, and one built on the injected
        // objectMapper is placed right after the byte array converter. This leaves a single JSON
        // converter that uses the application's mapper, at a known position.
        MessageConverterListModifier.removeConvertersOfType(converters, MappingJackson2HttpMessageConverter.class);
        MessageConverterListModifier.addAfterConverterOfType(converters, ByteArrayHttpMessageConverter.class,
                new MappingJackson2HttpMessageConverter(objectMapper));
        // Replaced with an explicitly UTF-8 converter, because StringHttpMessageConverter
        // otherwise defaults to ISO-8859-1 for text whose content type names no charset.
        MessageConverterListModifier.replaceConvertersOfType(converters, StringHttpMessageConverter.class,
                new StringHttpMessageConverter(StandardCharsets.UTF_8));
        // Index 2 is counted after the edits above, so the RSS converter is tried before every
        // converter that now sits at position 2 or later. Converters earlier in the list are still
        // consulted first.
        converters.add(2, new RssSearchHttpMessageConverter(
                translator,
                settingLoader.getDepartmentedProvider(CoreSettingKeys.DEFAULT_LOCALE),
                serverUrlProvider.throwingWhenNull(),
                currentDepartmentProvider,
                searchTitleResolver
        ));
        MessageConverterListModifier.modifyConvertersOfType(converters, MappingJackson2XmlHttpMessageConverter.class,
                httpMessageConverter -> httpMessageConverter.setSupportedMediaTypes(
                        List.of(new MediaType("application", "xml"))));
    }

    // Each addFirst puts its resolver at the head of the list. After this method runs, the type
    // mismatch resolver is asked first, then the disconnected client resolver, then the form
    // validation resolver, then Spring's remaining resolvers. A lambda returning null passes the
    // exception on to the next resolver.
    @Override
    protected void extendHandlerExceptionResolvers(@NonNull List<HandlerExceptionResolver> exceptionResolvers) {
        // An exception of a @ResponseStatus of its own (e.g. a volume still holding issues) is
        // answered with its text by the exception resolver, whose status resolver reads the
        // annotation, not by spring's bare error of that status.
        exceptionResolvers.removeIf(ResponseStatusExceptionResolver.class::isInstance);
        // A form object failing its validation (e.g. a GET form request without its required values) is answered with its
        // form by the exception resolver (exceptionResponseObjectResolver), not by spring's bare 400 of DefaultHandlerExceptionResolver;
        // one that could not be made at all (no target, e.g. a value of a wrong type) is left to spring's 400.
        exceptionResolvers.addFirst((request, response, handler, e) -> e instanceof MethodArgumentNotValidException invalid && invalid.getTarget() != null
                ? exceptionModelAndViewResolver().resolve(request, response, e) : null);
        // An exception spring takes for a client gone away (an EOFException or a reset connection in its causes, e.g. an outside
        // service dropping the connection) is answered by the exception resolver while nothing of the response is written yet,
        // not by DefaultHandlerExceptionResolver's empty 200.
        exceptionResolvers.addFirst((request, response, handler, e) -> !response.isCommitted() && DisconnectedClientHelper.isClientDisconnectedException(e)
                ? exceptionModelAndViewResolver().resolve(request, response, e) : null);
        // A path or request value no object has (e.g. /api/departments/987654) is answered 404 in words by the exception resolver
        // (exceptionHttpStatusResolver, userFriendlyExceptionTextResolver), not by DefaultHandlerExceptionResolver's bare 400.
        exceptionResolvers.addFirst((request, response, handler, e) -> e instanceof MethodArgumentTypeMismatchException
                ? exceptionModelAndViewResolver().resolve(request, response, e) : null);
    }

    // Exposed as a bean so it acts as controller advice. It is built from the current department
    // provider and the ad hoc validator.
    @Bean
    public ValidFormObjectControllerAdvice requestBodyValidFormObjectControllerAdvice() {
        return new ValidFormObjectControllerAdvice(currentDepartmentProvider, adhocValidator);
    }

    // localeResolver() here returns the bean defined above. The returned factory is the same
    // instance that exceptionModelAndViewResolver receives through its own call to
    // modelAndPageViewFactory().
    @Bean
    public SettableModelAndPageViewFactory modelAndPageViewFactory() {
        return new SettableModelAndPageViewFactory(new CurrentPageFactory.NotInitializedYetCurrentPageFactory(), objectMapper, translator,
                translationResolver, localeResolver(), freeMarkerAngularTemplatesViewResolver);
    }

    // Called by the three exception resolver lambdas each time they handle an exception. Inside
    // this @Configuration class each call goes through the proxy and returns the one singleton
    // bean, so no new resolver is built per exception.
    @Bean
    public ExceptionModelAndViewResolver exceptionModelAndViewResolver() {
        return new SimpleExceptionModelAndViewResolver(
                translator, objectMapper, xmlMapper, exceptionHttpStatusResolver, exceptionResponseObjectResolver,
                exceptionResponseLogger, userFriendlyExceptionTextResolver, modelAndPageViewFactory(),
                mvcContentNegotiationManager(), currentDepartmentWebResolver, rootDepartmentProvider, localeResolver()
        );

    }

    // Registered under springdoc's SchemaPropertyDeprecatingConverter type, so springdoc's schema
    // processing receives the SwaggerDeprecatedPropertyCustomizer subclass.
    @Bean
    public SchemaPropertyDeprecatingConverter deprecatedPropertyCustomizer() {
        return new SwaggerDeprecatedPropertyCustomizer();
    }
}
