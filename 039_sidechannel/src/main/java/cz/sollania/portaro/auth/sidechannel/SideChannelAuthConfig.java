/*
 * Wires side-channel authentication. Initiation throttles per user, then generates and stores a
 * code, then sends it to the log, by mail, or through neither, depending on department settings.
 * The same code repository and link service feed both the initiator and the accept controllers.
 * When the application is ready, the class registers a second-factor upgrade dialog and teaches
 * the composite resolver how to read side-channel authentications.
 */
package cz.sollania.portaro.auth.sidechannel;

import com.fasterxml.jackson.core.type.TypeReference;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.multifactor.CompositeAuthenticationUpgradeDialogResolver;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.sidechannel.code.BasicVerificationCodeAcceptor;
import cz.sollania.portaro.auth.sidechannel.code.RandomVerificationCodeGenerator;
import cz.sollania.portaro.auth.sidechannel.code.VerificationCodeAcceptController;
import cz.sollania.portaro.auth.sidechannel.code.VerificationCodeAcceptor;
import cz.sollania.portaro.auth.sidechannel.link.TokenVerificationLinkService;
import cz.sollania.portaro.auth.sidechannel.link.VerificationLinkAcceptController;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.crypto.IdEncryptingSingleValueRepository;
import cz.sollania.portaro.commons.crypto.MessageCryptor;
import cz.sollania.portaro.commons.object.repo.InJsonTokenSingleValueRepository;
import cz.sollania.portaro.commons.object.repo.SingleValueRepository;
import cz.sollania.portaro.commons.object.repo.TimeLimitedSingleValueRepository;
import cz.sollania.portaro.conversation.ActionRequestUrlGenerator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.form.FormByFormObjectFactory;
import cz.sollania.portaro.form.submit.FormSubmitTargetByFormObjectResolver;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.token.TemporalTokenRepository;
import cz.sollania.portaro.token.UserTemporalToken;
import cz.sollania.portaro.user.locale.UserLocaleResolver;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * The constructor property names must stay in the same order as the final fields below, because
 * they name the constructor's parameters.
 */
@Configuration
@Lazy
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({ "settingLoader", "temporalTokenRepository", "actionRequestUrlGenerator", "formByFormObjectFactory", "formSubmitTargetByFormObjectResolver", "authenticationHolder", "compositeUserAuthenticationAuthenticationResolver", "authenticationEventSavingTypes", "messageCryptor", "mailService", "templateEngine", "userLocaleResolver", "compositeAuthenticationUpgradeDialogResolver" })))
public class SideChannelAuthConfig {

    // Serves both as the stored code's lifetime and as the throttle period, so a user gets at most
    // one new code per five-minute window.
    public static final Duration VERIFICATION_CODE_VALIDITY_DURATION = Duration.ofMinutes(5);

    @NonNull private final SettingLoader settingLoader;
    @NonNull
    private final TemporalTokenRepository<UserTemporalToken, Department> temporalTokenRepository;
    @NonNull private final ActionRequestUrlGenerator actionRequestUrlGenerator;
    @NonNull private final FormByFormObjectFactory formByFormObjectFactory;
    @NonNull
    private final FormSubmitTargetByFormObjectResolver formSubmitTargetByFormObjectResolver;
    @NonNull private final AuthenticationHolder authenticationHolder;
    @NonNull private final CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
    @NonNull private final List<Class<? extends AuthoritiedSuccessAuthentication>> authenticationEventSavingTypes;
    @NonNull private final MessageCryptor messageCryptor;
    @NonNull private final MailService mailService;
    @NonNull private final TemplateEngine templateEngine;
    @NonNull private final UserLocaleResolver userLocaleResolver;
    @NonNull
    private final CompositeAuthenticationUpgradeDialogResolver compositeAuthenticationUpgradeDialogResolver;

    // Calls to other bean methods in this configuration return the shared bean instances, so this
    // controller and the initiator share one code repository.
    @Bean
    public VerificationCodeAcceptController sentCodeAcceptController() {
        return new VerificationCodeAcceptController(verificationCodeAcceptor(), authenticationHolder);
    }

    @Bean
    public VerificationLinkAcceptController verificationLinkAcceptController() {
        return new VerificationLinkAcceptController(verificationLinkService(), authenticationHolder);
    }

    // The initiator writes to this repository and the code acceptor reads from it. The two must
    // use the same instance.
    @Bean
    public SingleValueRepository<String, String> verificationCodeRepository() {
        // The layers, from outermost in, are a messageCryptor-based repository, a five-minute time
        // limit, and JSON storage. The type reference must match the `TimeLimitedPayload<String>`
        // that the middle layer stores, or stored entries will not deserialize.
        return new IdEncryptingSingleValueRepository(messageCryptor, new TimeLimitedSingleValueRepository<>(VERIFICATION_CODE_VALIDITY_DURATION, InJsonTokenSingleValueRepository.ofDefaultObjectMapper(new TypeReference<TimeLimitedSingleValueRepository.TimeLimitedPayload<String>>() {})));
    }

    @Bean
    public VerificationDataInitiator verificationDataInitiator() {
        // The throttle wraps the initiator, so a repeat request within five minutes reuses the
        // earlier key instead of storing and sending a new code. The link service doubles as the
        // link generator.
        return new OnceAPeriodVerificationDataInitiator(VERIFICATION_CODE_VALIDITY_DURATION, new DelegatingVerificationDataInitiator(new RandomVerificationCodeGenerator(), verificationCodeRepository(), verificationLinkService(), verificationDataSender()));
    }

    @Bean
    public VerificationCodeAcceptor verificationCodeAcceptor() {
        return new BasicVerificationCodeAcceptor(verificationCodeRepository());
    }

    @Bean
    public TokenVerificationLinkService verificationLinkService() {
        // The first argument reports false for every department.
        return new TokenVerificationLinkService(ContextIgnoringContextualProvider.of(false), temporalTokenRepository, actionRequestUrlGenerator);
    }

    @Bean
    public VerificationDataSender verificationDataSender() {
        // Testing mode and mail sending exclude each other for a department. With email auth
        // enabled and testing mode on, only the log sender runs. With both settings off, nothing
        // sends and the channel list is empty.
        final ContextualProvider<Department, @NonNull Boolean> testingModeProvider = settingLoader.getDepartmentedProvider(SideChannelAuthSettingKeys.EMAIL_AUTH_TESTING_MODE);
        // The setting is read again on every send, so a change to either setting applies to the
        // next code.
        final ContextualProvider<Department, @NonNull Boolean> mailSendingEnabledProvider = department -> emailAuthEnabledProvider().getOn(department) && !testingModeProvider.getOn(department);

        return new CompositeVerificationDataSender()
                .add(testingModeProvider, new ToLogVerificationDataSender())
                .add(mailSendingEnabledProvider, new MailVerificationDataSender(mailService, templateEngine, userLocaleResolver));
    }

    @Bean
    public ContextualProvider<Department, @NonNull Boolean> emailAuthEnabledProvider() {
        return settingLoader.getDepartmentedProvider(SideChannelAuthSettingKeys.EMAIL_AUTH_ENABLED);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerMultiAuth() {
        // This runs on ApplicationReadyEvent, after the context is fully built, so the initiator
        // bean and the composite resolver both exist when registration happens.
        final SideChannelAuthRequestAuthenticationUpgradeDialogResolver dialogResolver = new SideChannelAuthRequestAuthenticationUpgradeDialogResolver(verificationDataInitiator(), formByFormObjectFactory, formSubmitTargetByFormObjectResolver);
        // This provider is true for every department, so the dialog's enablement comes down to the
        // email-auth setting alone.
        final ContextualProvider<Department, @NonNull Boolean> sideChannelAsSecondFactorAuthEnabledProvider = department -> true;
        final ContextualProvider<Department, @NonNull Boolean> enabledProvider = dep -> sideChannelAsSecondFactorAuthEnabledProvider.getOn(dep) && emailAuthEnabledProvider().getOn(dep);
        compositeAuthenticationUpgradeDialogResolver.register(enabledProvider, dialogResolver);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerAuthenticationResolvers() {
        // Tells the composite resolver how to read a side-channel authentication. The user comes
        // from its active user, and extra authorities come from the token. Every such
        // authentication counts as one probably confidential factor.
        compositeUserAuthenticationAuthenticationResolver
                .withAuthenticatedUserResolverOf(SideChannelSuccessAuthentication.class, GenericAuthoritiedSuccessAuthentication::getActiveUser)
                .withAdditionalAuthoritiesResolverOf(SideChannelSuccessAuthentication.class, AbstractAuthenticationToken::getAuthorities)
                .withAuthenticityResolverOf(SideChannelSuccessAuthentication.class, auth -> Authenticity.ONE_PROBABLY_CONFIDENTAL_FACTOR);

        // The injected list is changed in place, so it must be mutable and shared with whatever
        // saves authentication events.
        authenticationEventSavingTypes.add(SideChannelSuccessAuthentication.class);
    }

}
