/*
 * Spring configuration that assembles the CSOB payment gateway integration and registers it with
 * the payment system once the application is ready. A per-department settings lookup drives most
 * beans: whether the gateway is enabled, whether the production environment is used (which picks
 * key files and API base URL), and the merchant ID. The shared CsobGwTemplate signs and verifies
 * messages and talks to the gateway through the departmented client. The layered saver persists
 * gateway payments, and the service, creator, controller and updater all reuse that one saver.
 * Because @Bean methods in a proxied @Configuration return the container singleton, the repeated
 * calls to csobGwTemplate() and csobGwPaymentSaver() share single instances.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.contextual.AndBooleanContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.SwitchContextualProvider;
import cz.sollania.portaro.commons.crypto.MessageSigner;
import cz.sollania.portaro.commons.crypto.MessageVerifier;
import cz.sollania.portaro.commons.crypto.PrivateKeyFromUnencryptedKeyResourceProvider;
import cz.sollania.portaro.commons.crypto.ResourcePublicKeyProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.GenericHookableSaver;
import cz.sollania.portaro.commons.object.repo.PostConvertingSaver;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.TransactionalSaver;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.web.StaticLink;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.licence.FeatureEnabledProvider;
import cz.sollania.portaro.licence.FeatureManager;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentBasicCreator;
import cz.sollania.portaro.payment.PaymentItemsCreator;
import cz.sollania.portaro.payment.PaymentProvider;
import cz.sollania.portaro.payment.PaymentSaveCommand;
import cz.sollania.portaro.payment.PaymentService;
import cz.sollania.portaro.payment.TransactionCreator;
import cz.sollania.portaro.payment.TransactionLoader;
import cz.sollania.portaro.payment.TransactionsRefunder;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.locale.UserLocaleResolver;
import cz.sollania.portaro.user.payment.provider.MailSendingReceiptPaymentSaver;
import cz.sollania.portaro.user.payment.provider.PaymentProviderSettingKeys;
import cz.sollania.portaro.user.payment.provider.PaymentServiceRegistrar;
import cz.sollania.portaro.user.payment.provider.PaymentSplitterService;
import cz.sollania.portaro.user.payment.provider.PaymentWithTransactionsSaver;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import feign.RequestInterceptor;

import jakarta.persistence.EntityManager;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.text.NumberFormat;
import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
@RequiredArgsConstructor
public class PaymentCsobGwConfig {

    @NonNull
    private final Provider<@NonNull String> publicContextPath;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final TemplateEngine templateEngine;
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final Provider<@NonNull User> portaroUserProvider;
    @NonNull
    private final ExecutorService executorService;
    @NonNull
    private final NumberFormat currencyFormat;
    @NonNull
    private final FeatureManager featureManager;
    @NonNull
    private final SettingLoader settingLoader;
    /**
     * Per-department base URL of this server, declared nullable-not-blank; the CSOB return URL is
     * built by appending a path to it.
     */
    @NonNull
    private final ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider;
    @NonNull
    private final RequestInterceptor userAgentAddingInterceptor;
    @NonNull
    private final ContactManager contactManager;
    @NonNull
    private final UserLocaleResolver userLocaleResolver;
    @NonNull
    private final MailService mailService;
    @NonNull
    private final ModelAndPageViewFactory modelAndPageViewFactory;
    /**
     * Maps JDBC rows to Payment for the SQL-based gateway payment loader.
     */
    @NonNull
    private final RowMapper<Payment> paymentRowMapper;
    @NonNull
    private final TransactionLoader transactionLoader;
    @NonNull
    private final ObjectMapper objectMapper;
    @NonNull
    private final PaymentServiceRegistrar paymentServiceRegistrar;
    @NonNull
    private final PaymentSplitterService paymentSplitterService;
    /**
     * Used three ways below: default transactions for the payment creator and the
     * TransactionalSaver layer, and a requires-new variant for the receipt-mail layer.
     */
    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    @NonNull
    private final TransactionCreator transactionsCreator;
    @NonNull
    private final TransactionsRefunder transactionsRefunder;
    @NonNull
    private final EntityManager entityManager;
    @NonNull
    private final ByIdLoadable<Payment, Integer> concretePaymentLoader;
    @NonNull
    private final PaymentBasicCreator paymentCreator;
    /**
     * Saves the base Payment record; CombinedCsobGwPaymentSaver pairs it with the gateway-specific
     * JPA row.
     */
    @NonNull
    private final Saver<Payment, Payment> paymentSaver;
    /**
     * Given to the payment loader so its reads run on non-auto-committing JDBC operations.
     */
    @NonNull
    private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    @NonNull
    private final PaymentItemsCreator paymentItemsCreator;
    @NonNull
    private final Translator<Department> translator;

    // Configuration
    @Bean
    public ContextualProvider<Department, Boolean> csobGwPaymentEnabled() {
        // Enabled only when both parts are true: the licence feature "payment-gateway", which is
        // the same for every department, and the department's CSOBGW_ENABLED setting.
        return AndBooleanContextualProvider.of(
                // Feature switched on?
                new ContextIgnoringContextualProvider<>(new FeatureEnabledProvider(featureManager, "payment-gateway")),
                // Payment provider switched on?
                settingLoader.getDepartmentedProvider(CsobGwSettingKeys.CSOBGW_ENABLED)
        );
    }

    @Bean
    public PaymentProvider csobGwPaymentProvider() {
        // The "gateway-csob" id must match the id passed to the registrar in registerProviders.
        return new PaymentProvider("gateway-csob");
    }

    // Controller
    @Bean
    public CsobGwReturnPageController csobGwReturnPageController() {
        // The return page controller gets the secured updater, so status updates triggered from
        // the return page go through the same isolated-auth wrapper as other updates.
        return new CsobGwReturnPageController(csobGwPaymentUpdater(), csobGwPaymentLoader(),
                csobGwTemplate(), publicContextPath, currencyFormat,
                modelAndPageViewFactory, translator);
    }

    // Updater
    @Bean
    public IsolatedAuthSecuredCsobGwPaymentUpdater csobGwPaymentUpdater() {
        // The plain updater does the CSOB work. The wrapper adds the security manager,
        // authentication holder, system user and executor around it.
        CsobGwPaymentUpdater pure = new CsobGwPaymentUpdater(csobGwTemplate(), csobGwPaymentSaver());
        return new IsolatedAuthSecuredCsobGwPaymentUpdater(pure, securityManager, authenticationHolder, portaroUserProvider, executorService);
    }

    // Template
    @Bean
    public CsobGwTemplate csobGwTemplate() {
        // One production-flag lookup is shared by the key providers and the API URL switch, so
        // keys and endpoint always follow the same department setting.
        ContextualProvider<Department, @NonNull Boolean> prodEnvironmentEnabled =
                settingLoader.getDepartmentedProvider(CsobGwSettingKeys.CSOBGW_PROD_ENVIROMENT);
        // The key is read from the classpath each time a department is resolved; a new resource
        // provider is built per call.
        ContextualProvider<Department, PrivateKey> privateKeyProvider = department -> {
            // Production departments use the plain key file and the others use the "_test" key
            // file.
            String privateKeyPath = prodEnvironmentEnabled.getOn(department) ? "rsa_M1MIPS9355.key" : "rsa_M1MIPS9355_test.key";
            return new PrivateKeyFromUnencryptedKeyResourceProvider(new ClassPathResource(privateKeyPath)).get();
        };

        ContextualProvider<Department, PublicKey> publicKeyProvider = department -> {
            // The verification public key also follows the production flag, so responses are
            // checked against the matching environment's key.
            String publicKeyPath = prodEnvironmentEnabled.getOn(department) ? "mips_platebnibrana.csob.cz.pub" : "mips_iplatebnibrana.csob.cz.pub";
            return new ResourcePublicKeyProvider(new ClassPathResource(publicKeyPath)).get();
        };
        return new CsobGwTemplate(
                // Signer
                department -> MessageSigner.createWithSha256(StaticProvider.of(privateKeyProvider.getOn(department))),
                // Verifier
                department -> MessageVerifier.createWithSha256(StaticProvider.of(publicKeyProvider.getOn(department))),
                // API URL
                new SwitchContextualProvider<>(prodEnvironmentEnabled,
                        "https://iapi.iplatebnibrana.csob.cz",
                        "https://api.platebnibrana.csob.cz"
                ),
                // Return url
                serverUrlProvider
                        .andThen(serverUrl -> serverUrl.concat("/payment/csobgw/return")),
                // Merchant ID
                settingLoader.getDepartmentedProvider(CsobGwSettingKeys.CSOBGW_MERCHANT_ID)
                        .throwingWhenNull(),
                csobDynamicDepartmentedClient()
        );
    }

    // PaymentService
    @Bean
    public PaymentService csobGwPaymentService() {
        // Merchant ID uses throwingWhenNull, so a department without a configured ID fails here
        // rather than sending a null ID; andThenFastReturningNull leaves a missing terms URL as
        // null instead of building a link.
        return new CsobGwPaymentService(
                settingLoader.getDepartmentedProvider(CsobGwSettingKeys.CSOBGW_MERCHANT_ID)
                        .throwingWhenNull(),
                csobGwTemplate(),
                csobGwPaymentSaver(),
                settingLoader.getDepartmentedProvider(PaymentProviderSettingKeys.TERMS_AND_CONDITIONS_URL)
                        .andThenFastReturningNull(url -> new StaticLink(url, Texts.ofMessageCoded("payment.TermsAndConditionsLinkText"))),
                csobGwPaymentCreator(),
                paymentItemsCreator
        );
    }

    @Bean
    public CsobGwPaymentCreator csobGwPaymentCreator() {
        // The creator uses the same layered saver as the service and runs in a default transaction
        // from the shared factory.
        return new CsobGwPaymentCreator(paymentCreator, csobGwPaymentSaver(), defaultTransactionTemplateFactory.get());
    }

    // PaymentLoader
    @Bean
    public CsobGwPaymentLoader csobGwPaymentLoader() {
        // Loads gateway payments by SQL through the row mapper rather than through the JPA layer
        // used for saving.
        return new SpringDbCsobGwPaymentLoader(notAutoCommittingJdbcTemplate, queryFactory, paymentRowMapper);
    }

    // Saver
    /**
     * Layers as for GoPay: the gateway row through JPA, the base payment by CombinedCsobGwPaymentSaver,
     * the transactions around it and the receipt mail last.
     */
    @SuppressWarnings("unchecked")
    @Bean
    public Saver<PaymentSaveCommand<CsobGwPayment>, CsobGwPayment> csobGwPaymentSaver() {
        // Outermost layer sends the receipt mail in a requires-new transaction, separate from the
        // TransactionalSaver that wraps the payment and transaction saving; inside, the gateway
        // entity is converted, saved and flushed via JPA, then converted back using the concrete
        // payment loader. The raw SimpleJpaRepository construction is why unchecked warnings are
        // suppressed.
        return new MailSendingReceiptPaymentSaver(
                new TransactionalSaver<>(new PaymentWithTransactionsSaver(
                        transactionLoader,
                        paymentSplitterService,
                        transactionsCreator,
                        transactionsRefunder,
                        new CombinedCsobGwPaymentSaver(
                                paymentSaver,
                                new GenericHookableSaver<>(
                                        new PostConvertingSaver<>(
                                                new PreConvertingSaver<>(
                                                        new CsobGwPaymentToEntityConverter(),
                                                        new FlushingJpaSaver<>(
                                                                new SimpleJpaRepository(CsobGwPaymentEntity.class, entityManager))),
                                                new CsobGwPaymentFromEntityConverter(concretePaymentLoader))))), defaultTransactionTemplateFactory.get()),
                contactManager,
                templateEngine,
                userLocaleResolver,
                mailService,
                defaultTransactionTemplateFactory.withRequiresNewPropagation().get());
    }

    @Bean
    public CsobGwDynamicDepartmentedClient csobDynamicDepartmentedClient() {
        // Same production flag and base URL switch as the template, so client calls and template
        // settings choose the same environment per department.
        ContextualProvider<Department, Boolean> prodEnvironmentEnabled =
                settingLoader.getDepartmentedProvider(CsobGwSettingKeys.CSOBGW_PROD_ENVIROMENT);
        // The client also carries the merchant ID (throwing when missing), the user-agent
        // interceptor and the shared ObjectMapper for JSON.
        return new CsobGwDynamicDepartmentedClient(
                new SwitchContextualProvider<>(prodEnvironmentEnabled,
                        "https://iapi.iplatebnibrana.csob.cz",
                        "https://api.platebnibrana.csob.cz"
                ),
                settingLoader.getDepartmentedProvider(CsobGwSettingKeys.CSOBGW_MERCHANT_ID).throwingWhenNull(),
                userAgentAddingInterceptor,
                objectMapper
        );
    }

    // PaymentSystem registration
    @EventListener(ApplicationReadyEvent.class)
    public void registerProviders() {
        // Runs on ApplicationReadyEvent, after the context is built, and hands the registrar the
        // enabled check, provider, loader, service and secured updater under the "gateway-csob" id
        // together with the payment class.
        paymentServiceRegistrar.register("gateway-csob", 1300,
                CsobGwPayment.class,
                csobGwPaymentEnabled(),
                csobGwPaymentProvider(),
                csobGwPaymentLoader(),
                csobGwPaymentService(),
                csobGwPaymentUpdater()
        );
    }

}
