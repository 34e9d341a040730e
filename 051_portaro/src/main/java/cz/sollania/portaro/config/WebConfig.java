/*
 * Wires the web layer as Spring beans: URL routing to three wrapped servlet controllers,
 * FreeMarker view rendering, turning validation failures and other exceptions into response
 * objects, choosing a log level for each failed request, tracking client sessions, and telling
 * bots from humans. Bean methods call one another directly. Because the class is a @Configuration
 * with Spring's default bean-method proxying, such calls return the single container-managed
 * instance rather than a new object. That matters most for clientSessionRepository, whose
 * in-memory part is shared by the request saver, the session-destroyed listener, the bot finder
 * and the session updater. Beans that need the signed-in user get
 * authenticationHolder::getCurrentAuth, a method reference that is evaluated whenever they use it,
 * not once at startup.
 */
package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.FieldsNotResolvableException;
import cz.sollania.portaro.alert.Alert;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.BadLoginCredentialsException;
import cz.sollania.portaro.auth.InsufficientlyAuthenticatedException;
import cz.sollania.portaro.auth.UserIsNotPersonAuthenticationException;
import cz.sollania.portaro.auth.current.CurrentAuthWebResolver;
import cz.sollania.portaro.auth.external.ExternalAuthenticationCancelException;
import cz.sollania.portaro.auth.external.ExternallyAuthenticatedUserIsNotInLocalException;
import cz.sollania.portaro.auth.useragent.EvidedUserUserAgentRegistration;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.ip.IpAddressInRangeResolver;
import cz.sollania.portaro.commons.licence.FeatureNotEnabledException;
import cz.sollania.portaro.commons.localization.UserFriendlyExceptionTextResolver;
import cz.sollania.portaro.commons.object.CompositeAddableAllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.TransactionalSaver;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.web.CompositeListWebResolver;
import cz.sollania.portaro.commons.web.RequestIgnoringWebResolver;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.conversation.SimpleActionResponse;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.formobject.ConfirmationRequestFormObjectModifier;
import cz.sollania.portaro.form.form.FormByFormObjectFactory;
import cz.sollania.portaro.form.submit.AnnotationFormSubmitTargetByFormObjectResolver;
import cz.sollania.portaro.form.submit.FormSubmitTargetByFormObjectResolver;
import cz.sollania.portaro.form.spring.BindExceptionObjectResolverByForm;
import cz.sollania.portaro.form.spring.BindingResultRecoverableErrorResolver;
import cz.sollania.portaro.form.spring.ConstraintViolationExceptionObjectResolverByForm;
import cz.sollania.portaro.form.spring.ConstraintViolationExceptionRecoverableErrorResolver;
import cz.sollania.portaro.form.spring.MessageTemplateResolvingConstraintViolationExceptionRecoverableErrorResolver;
import cz.sollania.portaro.form.spring.MethodArgumentNotValidExceptionObjectResolverByForm;
import cz.sollania.portaro.form.spring.RecoverableErrorResolver;
import cz.sollania.portaro.form.spring.ValidationErrorFormResolver;
import cz.sollania.portaro.form.validation.AdhocValidator;
import cz.sollania.portaro.form.validation.RequiredFieldsValidationGroupAdhocValidator;
import cz.sollania.portaro.form.validation.JavaxValidationAdhocValidator;
import cz.sollania.portaro.form.formobject.ConfirmableRequest;
import cz.sollania.portaro.form.conversation.AnnotationFormSubmitPackageModifier;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolationFormObjectModifier;
import cz.sollania.portaro.form.validation.BeforeRequiredSupportingAdhocValidator;
import cz.sollania.portaro.logging.LogOnlyAsDebug;
import cz.sollania.portaro.matcher.Matcher;
import cz.sollania.portaro.matcher.string.AnyEqualsStringMatcher;
import cz.sollania.portaro.matcher.string.InfixStringMatcher;
import cz.sollania.portaro.matcher.string.PrefixStringMatcher;
import cz.sollania.portaro.object.CompositeDepartmentedObjectModifier;
import cz.sollania.portaro.pops.agreement.AgreementConfirmationException;
import cz.sollania.portaro.search.lucene.IncorrectLuceneQueryException;
import cz.sollania.portaro.security.NotActivatedException;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.UserByUsernameLoader;
import cz.sollania.portaro.logging.ClientSession;
import cz.sollania.portaro.logging.ClientSessionByClientRequestUpdater;
import cz.sollania.portaro.logging.ClientSessionEntity;
import cz.sollania.portaro.logging.ClientSessionRepository;
import cz.sollania.portaro.logging.ClientSessionSavingClientRequestSaver;
import cz.sollania.portaro.logging.ClientSessionToEntityConverter;
import cz.sollania.portaro.logging.CombinedClientSessionRepository;
import cz.sollania.portaro.logging.InMemoryClientSessionRepository;
import cz.sollania.portaro.logging.UserCheckingBotFinder;
import cz.sollania.portaro.logging.WebClientRequestWebResolver;
import cz.sollania.portaro.app.webutil.SessionDestroyedEventListener;
import cz.sollania.portaro.view.web.ClientSessionVerifierApiController;
import cz.sollania.portaro.view.web.log.UserInfoLogAddingSimpleRequestDebugStringBuilder;
import cz.sollania.portaro.view.web.ratelimit.RateLimitExceededException;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequest;
import cz.sollania.portaro.view.web.rest.record.RecordUrlIdResolver;
import cz.sollania.portaro.web.CurrentDepartmentServerUrlProvidingUrlWebResolver;
import cz.sollania.portaro.web.ExceptionObjectResolverByUserFriendlyTextResolver;
import cz.sollania.portaro.web.JsonResponseEntityHttpResponseWriter;
import cz.sollania.portaro.web.ResponseEntityHttpResponseWriter;
import cz.sollania.portaro.web.UrlWebResolver;
import cz.sollania.portaro.web.bot.BotFinder;
import cz.sollania.portaro.web.bot.CompositeBotFinder;
import cz.sollania.portaro.web.bot.IpBasedBotFinder;
import cz.sollania.portaro.web.bot.UserAgentBasedBotFinder;
import cz.sollania.portaro.web.client.WebClientRequest;
import cz.sollania.portaro.web.exception.AddableExceptionResponseLogger;
import cz.sollania.portaro.web.exception.CompositeExceptionObjectResolver;
import cz.sollania.portaro.web.exception.CompositeWebClientRequestExceptionResponseLogger;
import cz.sollania.portaro.web.exception.ExceptionResponseLogger;
import cz.sollania.portaro.web.log.RequestDebugStringBuilder;
import cz.sollania.portaro.web.page.CompositeCurrentPageDialogsResolver;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.TemplateException;

import jakarta.persistence.EntityManager;
import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.Validator;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.function.BiPredicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.convert.ConversionFailedException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.web.session.HttpSessionDestroyedEvent;
import org.springframework.ui.freemarker.FreeMarkerConfigurationFactory;
import org.springframework.validation.BindException;
import org.springframework.validation.ObjectError;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;
import org.springframework.web.servlet.mvc.ServletWrappingController;
import org.springframework.web.servlet.view.freemarker.FreeMarkerConfigurer;
import org.springframework.web.servlet.view.freemarker.FreeMarkerViewResolver;

@Configuration
@RequiredArgsConstructor
public class WebConfig {

    /**
     * Used twice: to build WebClientRequest objects, and to add current-user information to
     * request debug strings.
     */
    @NonNull
    private final CurrentAuthWebResolver currentAuthWebResolver;
    /**
     * Resolves the department of the current request; it feeds both WebClientRequest building and
     * serverUrlWebResolver.
     */
    @NonNull
    private final WebResolver<Department> currentDepartmentWebResolver;
    /**
     * Read only by serverUrlWebResolver, which first resolves the request's department and then
     * hands that department to this provider.
     */
    @NonNull
    private final ContextualProvider<Department,@NullableNotBlank String> serverUrlProvider;
    /**
     * Handed to WebClientRequestWebResolver as its source of UUID trace ids.
     */
    @NonNull
    private final Provider<UUID> traceIdRepository;
    /**
     * Used only by clientRequestSaver, which receives it together with the shared client session
     * repository.
     */
    @NonNull
    private final IpAddressInRangeResolver internalIpResolver;

    /**
     * These three controllers are the handlers that urlHandlerMapping routes the /appserver, /db
     * and /jobs path trees to.
     */
    @NonNull
    private final ServletWrappingController appserverProxyController;
    @NonNull
    private final ServletWrappingController dbConsoleProxyController;
    @NonNull
    private final ServletWrappingController jobRunrDashboardProxyController;

    /**
     * The application's ObjectMapper, used here only by the JSON response writer.
     */
    @NonNull
    private final ObjectMapper objectMapper;

    @NonNull
    private final UserFriendlyExceptionTextResolver userFriendlyExceptionTextResolver;

    /**
     * The form factory and the department provider are shared by both ValidationErrorFormResolver
     * beans.
     */
    @NonNull
    private final FormByFormObjectFactory formByFormObjectFactory;
    @NonNull
    private final Provider<Department> currentDepartmentProvider;

    /**
     * Used only as a BeanFactory, whatever its name says. It is passed to the form object
     * modifier, the submit package modifier and the ad hoc validator.
     */
    @NonNull
    private final BeanFactory applicationContext;

    /**
     * Loads the local account behind each user-agent registration. It is called only when a
     * registration's function is applied, not when the bean list is built.
     */
    @NonNull
    private final UserByUsernameLoader userByUsernameLoader;

    /**
     * One Validator instance backs both validators inside adhocValidator.
     */
    @NonNull
    private final Validator validator;

    /**
     * The entity manager and the transaction template factory below are used only by
     * sessionClientSaver to persist client sessions.
     */
    @NonNull
    private final EntityManager entityManager;
    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    /**
     * Read only by alertsWebResolver, through its getAll method reference.
     */
    @NonNull
    private final CompositeAddableAllValuesProvider<Alert> globalAlertsProvider;

    @Bean
    public SimpleUrlHandlerMapping urlHandlerMapping() {
        SimpleUrlHandlerMapping mapping = new SimpleUrlHandlerMapping();
        mapping.setLazyInitHandlers(true);
        // Lower order values are asked first. LOWEST_PRECEDENCE is Integer.MAX_VALUE, so
        // MAX_VALUE-2 puts this mapping ahead of any handler mapping at LOWEST_PRECEDENCE or
        // LOWEST_PRECEDENCE-1, but behind every mapping with a smaller order.
        mapping.setOrder(Ordered.LOWEST_PRECEDENCE-2);

        Properties mappings = new Properties();

        mappings.put("/appserver/**", appserverProxyController);
        mappings.put("/db/**", dbConsoleProxyController);
        mappings.put("/jobs/**", jobRunrDashboardProxyController);

        mapping.setMappings(mappings);

        return mapping;
    }

    /**
     * Builds the WebClientRequest view of an HTTP request from the current auth, the current
     * department and a trace id. The exception logger, its missing-item log rules and the session
     * verifier controller all go through this one bean.
     */
    @Bean
    public WebResolver<WebClientRequest> webClientRequestWebResolver() {
        return new WebClientRequestWebResolver(currentAuthWebResolver,
                currentDepartmentWebResolver, traceIdRepository);
    }

    /**
     * Maps a view name to the FreeMarker template of that name plus .ftl; for example, the view
     * foo/bar loads foo/bar.ftl through the loaders set in freeMarkerConfig. Order 10 means it is
     * asked before view resolvers with a higher order value. Caching keeps each resolved view per
     * name and locale, so a template is looked up once rather than on every request.
     */
    @Bean
    public FreeMarkerViewResolver freeMarkerAngularTemplatesViewResolver() {
        FreeMarkerViewResolver resolver = new FreeMarkerViewResolver();
        resolver.setCache(true);
        resolver.setPrefix("");
        resolver.setSuffix(".ftl");
        // Declares UTF-8 in the response header, matching the template default encoding set in
        // freeMarkerConfig.
        resolver.setContentType("text/html;charset=UTF-8");
        resolver.setOrder(10);
        return resolver;
    }

    /**
     * Builds the FreeMarker configuration here and hands it to the configurer ready-made, so every
     * setting below is in one place.
     */
    @Bean
    public FreeMarkerConfigurer freeMarkerConfig() throws IOException, TemplateException {
        FreeMarkerConfigurationFactory factory = new FreeMarkerConfigurationFactory();
        // Loaders are tried in array order: the classpath root, then /freemarker, then the package
        // of FreeMarkerConfigurer, where Spring ships its FreeMarker macro library. The first
        // loader that finds a name wins, so a root template shadows one of the same name under
        // /freemarker.
        TemplateLoader[] loaders = {new ClassTemplateLoader(getClass(), "/"), new ClassTemplateLoader(getClass(), "/freemarker"), new ClassTemplateLoader(FreeMarkerConfigurer.class, "")};
        // Pre-template loaders come before any loaders the factory would add from a template
        // loader path; no such path is set here.
        factory.setPreTemplateLoaders(loaders);
        factory.setDefaultEncoding(StandardCharsets.UTF_8.name());
        Properties props = new Properties();
        // Day and month print without leading zeros, separated by dots, in day.month.year order.
        // The datetime format appends a 24-hour time with seconds.
        props.put("date_format", "d.M.yyyy");
        props.put("datetime_format", "d.M.yyyy HH:mm:ss");
        // Makes FreeMarker apply its backward-incompatible fixes up to the VERSION_2_3_33 level
        // and no later ones, even if a newer FreeMarker jar is used.
        props.put("incompatible_improvements", freemarker.template.Configuration.VERSION_2_3_33.toString());
        factory.setFreemarkerSettings(props);
        FreeMarkerConfigurer result = new FreeMarkerConfigurer();
        // createConfiguration applies the loaders, encoding and settings above. Because the
        // configuration is already set, the configurer does not build its own.
        result.setConfiguration(factory.createConfiguration());
        return result;
    }

    /**
     * Writes ResponseEntity bodies as JSON through the injected ObjectMapper.
     */
    @Bean
    public ResponseEntityHttpResponseWriter responseEntityHttpResponseWriter() {
        return new JsonResponseEntityHttpResponseWriter(objectMapper);
    }

    /**
     * Rebuilds the form sent back to the client when Spring data binding reports ObjectError
     * entries. It draws on the submit target resolver, the two form object modifiers, the form
     * factory, the current department, the recoverable error resolver and the submit package
     * modifier. It differs from constraintViolationFormResolver only in its recoverable error
     * resolver.
     */
    @Bean
    public ValidationErrorFormResolver<ObjectError> bindingResultFormResolver() {
        // formSubmitTargetByFormObjectResolver() and bindingResultRecoverableErrorResolver() are
        // bean calls, so they return shared singletons. The modifiers, by contrast, are new
        // objects in each of the two form resolvers.
        return new ValidationErrorFormResolver<>(formSubmitTargetByFormObjectResolver(),
                new CompositeDepartmentedObjectModifier(List.of(
                        new AfterRequiredValidationViolationFormObjectModifier(applicationContext, authenticationHolder::getCurrentAuth),
                        new ConfirmationRequestFormObjectModifier())),
                formByFormObjectFactory,
                currentDepartmentProvider,
                bindingResultRecoverableErrorResolver(),
                new AnnotationFormSubmitPackageModifier(applicationContext, authenticationHolder::getCurrentAuth)
        );
    }

    /**
     * One instance, reached through the bean proxy, serves both ValidationErrorFormResolver beans;
     * it is built around a RecordUrlIdResolver.
     */
    @Bean
    public FormSubmitTargetByFormObjectResolver formSubmitTargetByFormObjectResolver() {
        return new AnnotationFormSubmitTargetByFormObjectResolver(new RecordUrlIdResolver());
    }

    /**
     * Classifies binding errors as recoverable using the same field predicates as the two
     * constraint-violation resolvers.
     */
    @Bean
    public RecoverableErrorResolver<ObjectError> bindingResultRecoverableErrorResolver() {
        return new BindingResultRecoverableErrorResolver(customByFormRecoverableFieldResolver());
    }

    /**
     * Counterpart of bindingResultFormResolver for jakarta.validation ConstraintViolation errors;
     * exceptionResponseObjectResolver routes ConstraintViolationException here.
     */
    @Bean
    public ValidationErrorFormResolver<ConstraintViolation<?>> constraintViolationFormResolver() {
        return new ValidationErrorFormResolver<>(formSubmitTargetByFormObjectResolver(),
                new CompositeDepartmentedObjectModifier(List.of(
                        new AfterRequiredValidationViolationFormObjectModifier(applicationContext, authenticationHolder::getCurrentAuth),
                        new ConfirmationRequestFormObjectModifier())),
                formByFormObjectFactory,
                currentDepartmentProvider,
                constraintViolationRecoverableErrorResolver(),
                new AnnotationFormSubmitPackageModifier(applicationContext, authenticationHolder::getCurrentAuth)
        );
    }

    /**
     * Used by constraintViolationFormResolver; it shares its field predicates with the
     * message-template-resolving variant below.
     */
    @Bean
    public RecoverableErrorResolver<ConstraintViolation<?>> constraintViolationRecoverableErrorResolver() {
        return new ConstraintViolationExceptionRecoverableErrorResolver(customByFormRecoverableFieldResolver());
    }

    /**
     * Same predicates as constraintViolationRecoverableErrorResolver, wrapped in the
     * message-template-resolving variant of the resolver.
     */
    @Bean
    public RecoverableErrorResolver<ConstraintViolation<?>> messageTemplateResolvingConstraintViolationRecoverableErrorResolver() {
        return new MessageTemplateResolvingConstraintViolationExceptionRecoverableErrorResolver(customByFormRecoverableFieldResolver());
    }

    /**
     * A field violation is recoverable when any predicate matches. The first predicate covers the
     * "confirmed" flag of a ConfirmableRequest, which lets the client ask for confirmation and
     * resubmit. The second covers an ExemplarRequest that broke the ExemplarsUniqueIdentifiers
     * constraint, which reports on its field "identifiers".
     */
    private List<BiPredicate<Object, String>> customByFormRecoverableFieldResolver() {
        // Built anew on each call but immutable, so the three resolvers each hold an equal list.
        // Both the form object's type and the field name must match. For example, a field named
        // confirmed on a form object that is not a ConfirmableRequest, or any other field of a
        // ConfirmableRequest, stays unrecoverable, and a null form object fails the instanceof
        // check.
        return List.of(
                (formObject, field) -> formObject instanceof ConfirmableRequest && field.equals("confirmed"),
                (formObject, field) -> formObject instanceof ExemplarRequest && field.equals("identifiers")
        );
    }

    /**
     * Wraps two validators built on the same jakarta Validator: one for the standard constraints
     * and one for the required-fields validation group. The wrapper also receives the bean factory
     * and the current-auth supplier.
     */
    @Bean
    public AdhocValidator adhocValidator() {
        return new BeforeRequiredSupportingAdhocValidator(
                new JavaxValidationAdhocValidator(validator),
                new RequiredFieldsValidationGroupAdhocValidator(validator),
                applicationContext,
                authenticationHolder::getCurrentAuth
        );
    }

    /**
     * Maps an exception to the object sent back as the response body. Validation failures become
     * re-rendered forms, and anything unmatched becomes user-friendly text.
     */
    @Bean
    public CompositeExceptionObjectResolver<Throwable> exceptionResponseObjectResolver() {
        // MethodArgumentNotValidException extends BindException in Spring, so both entries apply
        // to it; either way the errors go through the same bindingResultFormResolver.
        // NotActivatedException always yields the single SimpleActionResponse object built once
        // here. Any exception no entry matches is turned into text by the user-friendly text
        // resolver under the key exception.
        return new CompositeExceptionObjectResolver()
                .with(MethodArgumentNotValidException.class, new MethodArgumentNotValidExceptionObjectResolverByForm(bindingResultFormResolver()))
                .with(BindException.class, new BindExceptionObjectResolverByForm(bindingResultFormResolver()))
                .with(ConstraintViolationException.class, new ConstraintViolationExceptionObjectResolverByForm(constraintViolationFormResolver()))
                .withStatic(NotActivatedException.class, new SimpleActionResponse("userActivationRequired", false))
                .withFallback(new ExceptionObjectResolverByUserFriendlyTextResolver("exception", userFriendlyExceptionTextResolver));
    }

    /**
     * Adds current-user information to the request debug strings written by
     * exceptionResponseLogger.
     */
    @Bean
    public RequestDebugStringBuilder requestDebugStringBuilder() {
        return new UserInfoLogAddingSimpleRequestDebugStringBuilder(currentAuthWebResolver);
    }

    /**
     * Picks the log level for an exception raised while serving a request. Expected failures such
     * as bad credentials, access denial, rate limits and validation errors go to DEBUG. The
     * withError types, the IOException and unwrapping rules, and the Exception rule at the end can
     * yield ERROR.
     */
    @Bean
    public AddableExceptionResponseLogger exceptionResponseLogger() {
        return new CompositeWebClientRequestExceptionResponseLogger(webClientRequestWebResolver(), requestDebugStringBuilder())
                .with(SeveritedException.class, (request, e) ->
                        ((SeveritedException)e).isError() ? ExceptionResponseLogger.LogLevel.ERROR : ExceptionResponseLogger.LogLevel.DEBUG)
                .withDebug(InsufficientlyAuthenticatedException.class)
                .withDebug(InsufficientAuthenticationException.class)
                .withDebug(BadLoginCredentialsException.class)
                .withDebug(UserIsNotPersonAuthenticationException.class)
                .withDebug(ExternalAuthenticationCancelException.class)
                .withError(ExternallyAuthenticatedUserIsNotInLocalException.class)
                .withDebug(AccessDeniedException.class)
                .withDebug(RateLimitExceededException.class)
                .withDebug(FeatureNotEnabledException.class)
                .withDebug(AgreementConfirmationException.class)
                .withError(IncorrectLuceneQueryException.class)
                .withDebug(HttpRequestMethodNotSupportedException.class)
                .withDebug(FieldsNotResolvableException.class)
                .withDebug(MethodArgumentNotValidException.class)
                .withDebug(ConstraintViolationException.class)
                .with(ItemNotFoundException.class, (request, e) ->
                        botFinder().isProbablyHuman(webClientRequestWebResolver().resolve(request)) ? ExceptionResponseLogger.LogLevel.ERROR : ExceptionResponseLogger.LogLevel.DEBUG)
                .with(EmptyResultDataAccessException.class, (request, e) ->
                        botFinder().isProbablyHuman(webClientRequestWebResolver().resolve(request)) ? ExceptionResponseLogger.LogLevel.ERROR : ExceptionResponseLogger.LogLevel.DEBUG)
                .withError(HttpSessionRequiredException.class)
                .with(IOException.class, (request, e) ->
                    "ClientAbortException".equals(e.getClass().getSimpleName()) ? ExceptionResponseLogger.LogLevel.DEBUG : ExceptionResponseLogger.LogLevel.ERROR)
                .withUnwrapping(TypeMismatchException.class, ExceptionResponseLogger.LogLevel.ERROR)
                .withUnwrapping(ConversionFailedException.class, ExceptionResponseLogger.LogLevel.ERROR)
                .with(Exception.class, (request, e) -> {
                    // A LogOnlyAsDebug annotation found by AnnotationUtil at the exception's class
                    // level lowers it to DEBUG before the message is looked at.
                    if (AnnotationUtil.findClassLevelAnnotation(e, LogOnlyAsDebug.class).isPresent()) {
                        return ExceptionResponseLogger.LogLevel.DEBUG;
                    }
                    // A null message gives ERROR. Otherwise, a message containing message.warning
                    // anywhere (for example "failed: message.warning.x") gives DEBUG, and any
                    // other message gives ERROR.
                    return e.getMessage() != null && e.getMessage().contains("message.warning")
                            ? ExceptionResponseLogger.LogLevel.DEBUG
                            : ExceptionResponseLogger.LogLevel.ERROR;
                });
    }

    /**
     * Saves a WebClientRequest as a ClientSession through the shared clientSessionRepository,
     * together with the internal IP resolver.
     */
    @Bean
    public Saver<WebClientRequest, ClientSession> clientRequestSaver() {
        return new ClientSessionSavingClientRequestSaver(clientSessionRepository(), internalIpResolver);
    }

    /**
     * Handles Spring Security's HttpSessionDestroyedEvent with the same repository instance that
     * collected that session's requests.
     */
    @Bean
    public ApplicationListener<HttpSessionDestroyedEvent> sessionDestroyedEventListener() {
        return new SessionDestroyedEventListener(clientSessionRepository());
    }

    /**
     * Combines a fresh in-memory repository with sessionClientSaver for persistence. As a
     * singleton it is the one repository that every client session bean here reads and writes; a
     * second instance would have its own separate in-memory state.
     */
    @Bean
    public ClientSessionRepository clientSessionRepository() {
        return new CombinedClientSessionRepository(new InMemoryClientSessionRepository(), sessionClientSaver());
    }

    /**
     * Converts a ClientSession to a ClientSessionEntity and stores it with a SimpleJpaRepository
     * over the injected EntityManager. TransactionalSaver wraps both steps with a transaction
     * template that is taken from the factory once, when this bean is created.
     */
    @Bean
    public Saver<ClientSession, ClientSessionEntity> sessionClientSaver() {
        return new TransactionalSaver<>(new PreConvertingSaver<>(new ClientSessionToEntityConverter(),new FlushingJpaSaver<>(
                new SimpleJpaRepository<>(ClientSessionEntity.class, entityManager)
        )), defaultTransactionTemplateFactory.get());
    }

    /**
     * Combines three ways of recognizing a bot: the user-agent string, the client IP, and the user
     * checks of UserCheckingBotFinder over the shared session repository. The user-agent finder
     * gets the registration list and the anonymous matcher list merged by ListUtil.union.
     */
    @Bean
    public BotFinder botFinder() {
        return new CompositeBotFinder(
                new UserAgentBasedBotFinder(ListUtil.union(evidedUserBotUserAgentRegistrations(), anonymousBotUserAgentMatchers())),
                new IpBasedBotFinder(),
                new UserCheckingBotFinder(clientSessionRepository())
        );
    }

    /**
     * Pairs user-agent substrings with fixed local user accounts. Each lambda ignores its
     * department argument, so the same account comes back for every department, and the account is
     * loaded only when the function is applied. Only one registration matches case-insensitively;
     * the others need the exact case.
     */
    @Bean
    public List<EvidedUserUserAgentRegistration> evidedUserBotUserAgentRegistrations() {
        return List.of(
                new EvidedUserUserAgentRegistration(InfixStringMatcher.ofSingle("UptimeRobot"), department -> userByUsernameLoader.get("uptimerobot")),
                new EvidedUserUserAgentRegistration(InfixStringMatcher.ofSingle("Verbis/"), department -> userByUsernameLoader.get("verbisapplication")),
                new EvidedUserUserAgentRegistration(InfixStringMatcher.ofSingle("AhrefsBot"), department -> userByUsernameLoader.get("ahrefsbot")),
                new EvidedUserUserAgentRegistration(InfixStringMatcher.ofSingle("Applebot"), department -> userByUsernameLoader.get("applelebot")),
                new EvidedUserUserAgentRegistration(InfixStringMatcher.ofSingleCaseInsensitive("bingbot"), department -> userByUsernameLoader.get("bingbot")),
                new EvidedUserUserAgentRegistration(InfixStringMatcher.ofSingle("Googlebot"), department -> userByUsernameLoader.get("googlebot")),
                new EvidedUserUserAgentRegistration(InfixStringMatcher.ofSingle("MJ12bot"), department -> userByUsernameLoader.get("mj12bot")),
                new EvidedUserUserAgentRegistration(InfixStringMatcher.ofSingle("PetalBot"), department -> userByUsernameLoader.get("petalbot")),
                new EvidedUserUserAgentRegistration(InfixStringMatcher.ofSingle("SemrushBot"), department -> userByUsernameLoader.get("semrushbot")),
                new EvidedUserUserAgentRegistration(InfixStringMatcher.ofSingle("SeznamBot"), department -> userByUsernameLoader.get("seznambot")),
                new EvidedUserUserAgentRegistration(InfixStringMatcher.ofSingle("YandexBot"), department -> userByUsernameLoader.get("yandexbot"))
        );
    }

    /**
     * Matchers for bot user agents with no local account, grouped by kind: AnyEqualsStringMatcher
     * entries compared with the whole string, PrefixStringMatcher entries checked at its start,
     * then InfixStringMatcher entries found anywhere. ofSingleCaseInsensitive entries are written
     * in lower case and match any case, while ofSingle ones need the exact case.
     */
    @Bean
    public List<Matcher<String>> anonymousBotUserAgentMatchers() {
        // The first three entries cover texts that also appear in registrations, but
        // case-insensitively and, for one of them, without the trailing slash. Agents that differ
        // from a registration only in case are therefore still caught by this list.
        return List.of(
                InfixStringMatcher.ofSingleCaseInsensitive("UptimeRobot"),
                InfixStringMatcher.ofSingleCaseInsensitive("Verbis"),
                InfixStringMatcher.ofSingleCaseInsensitive("googlebot"),
                AnyEqualsStringMatcher.ofSingle("revolt"),
                AnyEqualsStringMatcher.ofSingle("NeohapsisLab"),
                AnyEqualsStringMatcher.ofSingle("Mediapartners-Google"),
                AnyEqualsStringMatcher.ofSingle("Phantom.js bot"),
                AnyEqualsStringMatcher.ofSingle("Morfeus Fucking Scanner"),
                AnyEqualsStringMatcher.ofSingle("betaBot"),
                AnyEqualsStringMatcher.ofSingle("the beast"),
                AnyEqualsStringMatcher.ofSingle("shellshock-scan"),
                AnyEqualsStringMatcher.ofSingle("mifetcher/1.0"),
                AnyEqualsStringMatcher.ofSingle("ContextAd Bot 1.0"),
                AnyEqualsStringMatcher.ofSingle("Jyxobot/1"),
                AnyEqualsStringMatcher.ofSingle("Seznam.cz open proxy check bot"),
                AnyEqualsStringMatcher.ofSingle("listicka"),
                AnyEqualsStringMatcher.ofSingle("Ruby"),
                AnyEqualsStringMatcher.ofSingle("YisouSpider"),
                AnyEqualsStringMatcher.ofSingle("LinkSaver/2.0"),
                AnyEqualsStringMatcher.ofSingle("LinkParser/2.0"),
                AnyEqualsStringMatcher.ofSingle("Dragonfly File Reader"),
                AnyEqualsStringMatcher.ofSingle("netscan.gtisc.gatech.edu"),
                AnyEqualsStringMatcher.ofSingle("BOT/0.1 (BOT for JCE)"),
                AnyEqualsStringMatcher.ofSingle("ltx71 - (http://ltx71.com/)"),
                AnyEqualsStringMatcher.ofSingle("Zend_Http_Client"),
                AnyEqualsStringMatcher.ofSingle("eBot/1.0 (+http://alfa.elchron.cz)"),
                AnyEqualsStringMatcher.ofSingle("bitlybot/2.0"),
                AnyEqualsStringMatcher.ofSingle("iZSearch.com"),
                AnyEqualsStringMatcher.ofSingle("Mozilla/5.0 (X11; U; en-US; Fortinet"),
                AnyEqualsStringMatcher.ofSingle("Mozilla/5.0 (compatible; worldwebheritage.org/1.0; +crawl@worldwebheritage.org)"),
                AnyEqualsStringMatcher.ofSingle("ADmantX Platform Semantic Analyzer - ADmantX Inc. - www.admantx.com - support@admantx.com"),
                AnyEqualsStringMatcher.ofSingle("Mozilla/3.0 (compatible; Indy Library)"),
                AnyEqualsStringMatcher.ofSingle("Mediatoolkitbot (complaints@mediatoolkit.com)"),
                AnyEqualsStringMatcher.ofSingle("Mozilla/5.0 (compatible; DataForSeoBot/1.0; +https://dataforseo.com/dataforseo-bot)"),
                AnyEqualsStringMatcher.ofSingle("Hello, world"),
                AnyEqualsStringMatcher.ofSingle("https://gdnplus.com:Gather Analyze Provide."),
                AnyEqualsStringMatcher.ofSingle("Linux Gnu (cow)"),
                AnyEqualsStringMatcher.ofSingle("Auto Spider 1.0"),
                AnyEqualsStringMatcher.ofSingle("Hello World"),
                AnyEqualsStringMatcher.ofSingle("DavClnt"),
                AnyEqualsStringMatcher.ofSingle("Chrome Privacy Preserving Prefetch Proxy"),
                AnyEqualsStringMatcher.ofSingle("Keybot Translation-Search-Machine"),
                AnyEqualsStringMatcher.ofSingle("wp_is_mobile"),

                PrefixStringMatcher.ofSingle("python-requests/"),
                PrefixStringMatcher.ofSingle("Mozilla/5.0 zgrab/"),
                PrefixStringMatcher.ofSingle("webprosbot/"),
                PrefixStringMatcher.ofSingle("NetSystemsResearch"),
                PrefixStringMatcher.ofSingle("curl/"),
                PrefixStringMatcher.ofSingle("okhttp/"),
                PrefixStringMatcher.ofSingle("Go-http-client/"),
                PrefixStringMatcher.ofSingle("gbrmss/"),
                PrefixStringMatcher.ofSingle("Mozilla/5.0 (compatible; DotBot/"),
                PrefixStringMatcher.ofSingle("Mozilla/5.0 (compatible; Adsbot/"),
                PrefixStringMatcher.ofSingle("Sogou web spider"),
                PrefixStringMatcher.ofSingle("KOCMOHABT"),

                InfixStringMatcher.ofSingleCaseInsensitive("bot.htm"),
                InfixStringMatcher.ofSingleCaseInsensitive("surveybot"),
                InfixStringMatcher.ofSingleCaseInsensitive("yahoo.com"),
                InfixStringMatcher.ofSingleCaseInsensitive("seznambot"),
                InfixStringMatcher.ofSingleCaseInsensitive("fulltext.sblog.cz"),
                InfixStringMatcher.ofSingleCaseInsensitive("baiduspider"),
                InfixStringMatcher.ofSingleCaseInsensitive("apache-httpclient"),
                InfixStringMatcher.ofSingleCaseInsensitive("check_http"),
                InfixStringMatcher.ofSingleCaseInsensitive("yandexbot"),
                InfixStringMatcher.ofSingleCaseInsensitive("java/"),
                InfixStringMatcher.ofSingleCaseInsensitive("ezooms"),
                InfixStringMatcher.ofSingleCaseInsensitive("exabot"),
                InfixStringMatcher.ofSingleCaseInsensitive("ahrefsbot"),
                InfixStringMatcher.ofSingleCaseInsensitive("yandex"),
                InfixStringMatcher.ofSingleCaseInsensitive("crawler"),
                InfixStringMatcher.ofSingleCaseInsensitive("python-openid"),
                InfixStringMatcher.ofSingleCaseInsensitive("python-urllib"),
                InfixStringMatcher.ofSingleCaseInsensitive("cliqz.com"),
                InfixStringMatcher.ofSingleCaseInsensitive("microsoft url control"),
                InfixStringMatcher.ofSingleCaseInsensitive("ia_archiver"),
                InfixStringMatcher.ofSingleCaseInsensitive("libwww-perl"),
                InfixStringMatcher.ofSingleCaseInsensitive("feedreader"),
                InfixStringMatcher.ofSingleCaseInsensitive("pycurl"),
                InfixStringMatcher.ofSingleCaseInsensitive("openstat"),
                InfixStringMatcher.ofSingleCaseInsensitive("xpymep.exe"),
                InfixStringMatcher.ofSingleCaseInsensitive("bot.php"),
                InfixStringMatcher.ofSingleCaseInsensitive("mj12bot"),
                InfixStringMatcher.ofSingleCaseInsensitive("wotbox"),
                InfixStringMatcher.ofSingleCaseInsensitive("pagesinventory"),
                InfixStringMatcher.ofSingleCaseInsensitive("ahrefsbot"),
                InfixStringMatcher.ofSingleCaseInsensitive("compspy.com"),
                InfixStringMatcher.ofSingleCaseInsensitive("windows-rss-platform"),
                InfixStringMatcher.ofSingleCaseInsensitive("bubing"),
                InfixStringMatcher.ofSingleCaseInsensitive("zmeu"),
                InfixStringMatcher.ofSingleCaseInsensitive("seznam screenshot-generator"),
                InfixStringMatcher.ofSingleCaseInsensitive("facebook.com"),
                InfixStringMatcher.ofSingleCaseInsensitive("masscan"),
                InfixStringMatcher.ofSingleCaseInsensitive("niki-bot"),
                InfixStringMatcher.ofSingleCaseInsensitive("www.checkprivacy"),
                InfixStringMatcher.ofSingleCaseInsensitive("thefuckie"),
                InfixStringMatcher.ofSingleCaseInsensitive("nutch"),
                InfixStringMatcher.ofSingleCaseInsensitive("www.feedly.com"),
                InfixStringMatcher.ofSingleCaseInsensitive("addthis.com"),
                InfixStringMatcher.ofSingleCaseInsensitive("proxy gear pro"),
                InfixStringMatcher.ofSingleCaseInsensitive("nikto"),
                InfixStringMatcher.ofSingleCaseInsensitive("mj12bot"),
                InfixStringMatcher.ofSingleCaseInsensitive("prtg network monitor"),
                InfixStringMatcher.ofSingleCaseInsensitive("spbot"),
                InfixStringMatcher.ofSingleCaseInsensitive("gigablastopensource"),
                InfixStringMatcher.ofSingleCaseInsensitive("metaspider"),
                InfixStringMatcher.ofSingleCaseInsensitive("publiclibraryarchive"),
                InfixStringMatcher.ofSingleCaseInsensitive("visionutils"),
                InfixStringMatcher.ofSingleCaseInsensitive("feedfetcher-google"),
                InfixStringMatcher.ofSingleCaseInsensitive("/usr/bin/"),
                InfixStringMatcher.ofSingleCaseInsensitive("wget/"),
                InfixStringMatcher.ofSingleCaseInsensitive("qwantify"),
                InfixStringMatcher.ofSingleCaseInsensitive("reactornetty"),
                InfixStringMatcher.ofSingleCaseInsensitive("semrushbot"),
                InfixStringMatcher.ofSingleCaseInsensitive("verbis/"),
                InfixStringMatcher.ofSingleCaseInsensitive("bingpreview"),
                InfixStringMatcher.ofSingleCaseInsensitive("petalbot"),
                InfixStringMatcher.ofSingleCaseInsensitive("postmanruntime"),
                InfixStringMatcher.ofSingleCaseInsensitive("facebookexternalhit"),

                InfixStringMatcher.ofSingle("AlexaMediaPlayer"),
                InfixStringMatcher.ofSingle("aiohttp"),
                InfixStringMatcher.ofSingle("CensysInspect"),
                InfixStringMatcher.ofSingle("CFNetwork/"),
                InfixStringMatcher.ofSingle("coccocbot-web/"),
                InfixStringMatcher.ofSingle("DuckDuckGo-Favicons-Bot/"),
                InfixStringMatcher.ofSingle("Facebot"),
                InfixStringMatcher.ofSingle("J2ME/MIDP; Opera Mini"),
                InfixStringMatcher.ofSingle("IABot/"),
                InfixStringMatcher.ofSingle("InternetMeasurement"),
                InfixStringMatcher.ofSingle("Mail.RU_Bot"),
                InfixStringMatcher.ofSingle("MiniRedir"),
                InfixStringMatcher.ofSingle("Neevabot/"),
                InfixStringMatcher.ofSingle("research@pdrlabs.net"),
                InfixStringMatcher.ofSingle("FirmoGraph"),
                InfixStringMatcher.ofSingle("OpenVAS"),
                InfixStringMatcher.ofSingle("panscient.com"),
                InfixStringMatcher.ofSingle("serpstatbot"),
                InfixStringMatcher.ofSingle("SearchHelper"),
                InfixStringMatcher.ofSingle("SeekportBot"),
                InfixStringMatcher.ofSingle("Amazonbot"),
                InfixStringMatcher.ofSingle("Twitterbot/"),
                InfixStringMatcher.ofSingle("TurnitinBot"),
                InfixStringMatcher.ofSingle("Turnitin")
        );
    }

    /**
     * Built with no delegate resolvers; as a singleton, this one instance is what every user of
     * the bean shares.
     */
    @Bean
    public CompositeCurrentPageDialogsResolver currentPageDialogsResolver() {
        return new CompositeCurrentPageDialogsResolver();
    }

    /**
     * Resolves the request's department through currentDepartmentWebResolver, then asks
     * serverUrlProvider for that department's server URL.
     */
    @Bean
    public UrlWebResolver serverUrlWebResolver() {
        return new CurrentDepartmentServerUrlProvidingUrlWebResolver(currentDepartmentWebResolver, serverUrlProvider);
    }

    @Bean
    public CompositeListWebResolver<Alert> alertsWebResolver() {
        // Starts with the global alerts (e.g. settings that cannot be loaded), shown on every request
        // as the left-out AlertConfig registered them; other resolvers may be added to it.
        return CompositeListWebResolver.<Alert>ofEmpty().add(RequestIgnoringWebResolver.ofNonNullProvider(globalAlertsProvider::getAll));
    }

    /**
     * Exposes client session verification as a controller bean, built from the shared
     * WebClientRequest resolver and the session updater below.
     */
    @Bean
    public ClientSessionVerifierApiController clientSessionVerifierApiController() {
        return new ClientSessionVerifierApiController(webClientRequestWebResolver(), clientSessionByClientRequestUpdater());
    }

    /**
     * Updates the shared client session repository from client requests and consults botFinder,
     * whose UserCheckingBotFinder reads that same repository.
     */
    @Bean
    public ClientSessionByClientRequestUpdater clientSessionByClientRequestUpdater() {
        return new ClientSessionByClientRequestUpdater(clientSessionRepository(), botFinder());
    }

}
