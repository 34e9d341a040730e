/*
 * Spring configuration that builds the GP webpay beans and registers them with the payment
 * registry once the application is ready. The @Bean methods call one another. Spring proxies a
 * @Configuration class, so repeated calls such as gpwebpayPaymentSaver() or gpwebpayTemplate()
 * return one shared singleton. As a result, the service, the creator and the updater all write
 * through the same saver chain and use the same template. The controller and the registry reach
 * payments through the one loader and updater. Key, certificate and URL settings are held as
 * providers and resolved when the beans use them.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.contextual.AndBooleanContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.crypto.MessageSigner;
import cz.sollania.portaro.commons.crypto.MessageVerifierWithCertificate;
import cz.sollania.portaro.commons.crypto.PrivateKeyFromUnencryptedKeyResourceProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Provider;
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
import cz.sollania.portaro.user.payment.provider.gpwebpay.soap.SoapCaller;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.persistence.EntityManager;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.NumberFormat;
import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.io.FileSystemResource;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.web.client.RestTemplate;

/**
 * The GP webpay gateway: card payments paid on the gateway's page, the signed result returned to
 * /payment/gpwebpay/return and the payment status asked over SOAP. Its URLs, merchant number, the
 * merchant's key and the gateway's certificate are settings of section integ.gpwebpay.
 */
@Configuration
@RequiredArgsConstructor
public class PaymentGpwebpayConfig {

    @NonNull private final Provider<@NonNull String> publicContextPath;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull private final AuthenticationHolder authenticationHolder;
    /**
     * Together with rootDepartmentProvider and executorService, this gives
     * IsolatedAuthSecuredGpwebpayPaymentUpdater its background-job user and department and the
     * thread it runs on.
     */
    @NonNull private final Provider<@NonNull User> portaroUserProvider;
    @NonNull private final Provider<@NonNull Department> rootDepartmentProvider;
    @NonNull private final ExecutorService executorService;
    @NonNull private final TemplateEngine templateEngine;
    @NonNull private final NumberFormat currencyFormat;
    @NonNull private final FeatureManager featureManager;
    @NonNull private final SettingLoader settingLoader;
    /**
     * Per-department server URL, from which gpwebpayTemplate builds the gateway return URL.
     */
    @NonNull private final ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider;
    @NonNull private final ContactManager contactManager;
    @NonNull private final UserLocaleResolver userLocaleResolver;
    @NonNull private final MailService mailService;
    @NonNull private final ModelAndPageViewFactory modelAndPageViewFactory;
    @NonNull private final Translator<Department> translator;
    @NonNull private final RowMapper<Payment> paymentRowMapper;
    @NonNull private final TransactionLoader transactionLoader;
    @NonNull private final PaymentServiceRegistrar paymentServiceRegistrar;
    @NonNull private final PaymentSplitterService paymentSplitterService;
    /**
     * Its get() supplies the default transaction template to the saver, service, creator and
     * updater. Only the receipt mail uses withRequiresNewPropagation().
     */
    @NonNull private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    @NonNull private final TransactionCreator transactionsCreator;
    @NonNull private final EntityManager entityManager;
    /**
     * Used by GpwebpayPaymentFromEntityConverter to turn a saved gateway row back into a payment.
     */
    @NonNull private final ByIdLoadable<Payment, Integer> concretePaymentLoader;
    @NonNull private final PaymentBasicCreator paymentCreator;
    /**
     * Saves the base payment inside CombinedGpwebpayPaymentSaver, alongside the gateway row.
     */
    @NonNull private final Saver<Payment, Payment> paymentSaver;
    /**
     * Used only by the payment loader.
     */
    @NonNull private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    @NonNull private final PaymentItemsCreator paymentItemsCreator;
    @NonNull private final TransactionsRefunder transactionsRefunder;

    /**
     * Receives the same loader and updater singletons that registerProviders registers.
     */
    @Bean
    public GpwebpayEndpointsController gpwebpayEndpointsController() {
        return new GpwebpayEndpointsController(gpwebpayPaymentLoader(), gpwebpayPaymentUpdater(), translator,
                publicContextPath, currencyFormat, modelAndPageViewFactory);
    }

    /**
     * The code "gateway-gpwebpay" must match the name passed to the registrar in registerProviders.
     */
    @Bean
    public PaymentProvider gpwebpayPaymentProvider() {
        return new PaymentProvider("gateway-gpwebpay");
    }

    @Bean
    public ContextualProvider<Department, Boolean> gpwebpayPaymentEnabled() {
        // The licence feature payment-gateway, which does not depend on the department, is
        // combined by AndBooleanContextualProvider with the department's own GPWEBPAY_ENABLED
        // setting.
        return AndBooleanContextualProvider.of(
                new ContextIgnoringContextualProvider<>(new FeatureEnabledProvider(featureManager, "payment-gateway")),
                settingLoader.getDepartmentedProvider(PaymentProviderSettingKeys.GPWEBPAY_ENABLED));
    }

    @Bean
    public IsolatedAuthSecuredGpwebpayPaymentUpdater gpwebpayPaymentUpdater() {
        // The pure updater holds the refresh logic and works with the shared saver and template.
        GpwebpayPaymentUpdater pure = new GpwebpayPaymentUpdater(gpwebpayPaymentSaver(), gpwebpayTemplate(), defaultTransactionTemplateFactory.get());
        // The wrapper runs each call on executorService as a background job of the portaro user on
        // the root department, and checks PAYMENT_CONFIRM there before delegating.
        return new IsolatedAuthSecuredGpwebpayPaymentUpdater(pure, securityManager, authenticationHolder, portaroUserProvider, rootDepartmentProvider, executorService);
    }

    /**
     * The key and the certificate are read from their files when a message is signed or verified.
     */
    @Bean
    public GpwebpayTemplate gpwebpayTemplate() {
        // These are root-level settings, so one key and one certificate serve every department.
        // The order URL and merchant number below are per department.
        Provider<@NonNull String> privateKeyFile = settingLoader.getOnRootProvider(PaymentProviderSettingKeys.GPWEBPAY_PRIVATE_KEY_FILE).throwingWhenNull();
        Provider<@NonNull String> certificateFile = settingLoader.getOnRootProvider(PaymentProviderSettingKeys.GPWEBPAY_CERTIFICATE_FILE).throwingWhenNull();
        // Try-with-resources closes the file stream even when parsing fails. Any failure, such as
        // a missing file, an unreadable path or bad X.509 data, is rethrown as
        // IllegalStateException with the cause kept.
        Provider<Certificate> certificateProvider = () -> {
            try (InputStream inputStream = new FileSystemResource(certificateFile.get()).getInputStream()) {
                return CertificateFactory.getInstance("X.509").generateCertificate(inputStream);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot load GP webpay certificate", e);
            }
        };
        // The return URL is the department's server URL with /payment/gpwebpay/return appended, so
        // a server URL S gives S/payment/gpwebpay/return. The bank code is fixed to BANK_CODE_KB
        // for every department, and the SOAP caller gets a RestTemplate of its own.
        return new GpwebpayTemplate(
                settingLoader.getDepartmentedProvider(PaymentProviderSettingKeys.GPWEBPAY_ORDER_URL).throwingWhenNull(),
                serverUrlProvider.andThen(serverUrl -> serverUrl.concat("/payment/gpwebpay/return")),
                settingLoader.getDepartmentedProvider(PaymentProviderSettingKeys.GPWEBPAY_MERCHANT_NUMBER).throwingWhenNull(),
                new ContextIgnoringContextualProvider<>(() -> GpwebpayTemplate.BANK_CODE_KB),
                MessageSigner.createWithSha256(() -> new PrivateKeyFromUnencryptedKeyResourceProvider(new FileSystemResource(privateKeyFile.get())).get()),
                MessageVerifierWithCertificate.createWithSha256(certificateProvider),
                new SoapCaller(settingLoader.getOnRootProvider(PaymentProviderSettingKeys.GPWEBPAY_SOAP_URL).throwingWhenNull(), new RestTemplate()));
    }

    @Bean
    public PaymentService gpwebpayPaymentService() {
        // The department's terms URL becomes a StaticLink labelled with message code
        // payment.TermsAndConditionsLinkText. Both the generic paymentCreator and
        // gpwebpayPaymentCreator are passed in.
        return new GpwebpayPaymentService(
                gpwebpayTemplate(),
                gpwebpayPaymentSaver(),
                settingLoader.getDepartmentedProvider(PaymentProviderSettingKeys.TERMS_AND_CONDITIONS_URL)
                        .andThenFastReturningNull(url -> new StaticLink(url, Texts.ofMessageCoded("payment.TermsAndConditionsLinkText"))),
                defaultTransactionTemplateFactory.get(),
                paymentItemsCreator,
                gpwebpayPaymentCreator(),
                paymentCreator);
    }

    @Bean
    public GpwebpayPaymentCreator gpwebpayPaymentCreator() {
        // Shares the saver singleton with the service and the updater, so newly created payments
        // pass through the same transactional and mailing layers.
        return new GpwebpayPaymentCreator(gpwebpayPaymentSaver(), defaultTransactionTemplateFactory.get());
    }

    @Bean
    public GpwebpayPaymentLoader gpwebpayPaymentLoader() {
        // Reads through notAutoCommittingJdbcTemplate. GpwebpayPaymentRowMapper is built around
        // the common paymentRowMapper.
        return new SpringDbGpwebpayPaymentLoader(notAutoCommittingJdbcTemplate, queryFactory, new GpwebpayPaymentRowMapper(paymentRowMapper));
    }

    /**
     * Layers as for GoPay: the gateway row through JPA, the base payment by CombinedGpwebpayPaymentSaver,
     * the transactions around it and the receipt mail last.
     */
    @SuppressWarnings("unchecked")
    @Bean
    public Saver<PaymentSaveCommand<GpwebpayPayment>, GpwebpayPayment> gpwebpayPaymentSaver() {
        // Read from the inside out. GpwebpayPaymentToEntityConverter turns the payment into a
        // GpwebpayPaymentEntity, which is saved and flushed through a SimpleJpaRepository and
        // converted back with concretePaymentLoader. TransactionalSaver runs the whole
        // PaymentWithTransactionsSaver in the default transaction, while
        // MailSendingReceiptPaymentSaver gets its own requires-new template. The raw
        // SimpleJpaRepository type is why the unchecked warning is suppressed.
        return new MailSendingReceiptPaymentSaver(
                new TransactionalSaver<>(new PaymentWithTransactionsSaver(
                        transactionLoader,
                        paymentSplitterService,
                        transactionsCreator,
                        transactionsRefunder,
                        new CombinedGpwebpayPaymentSaver(
                                paymentSaver,
                                new GenericHookableSaver<>(
                                        new PostConvertingSaver<>(
                                                new PreConvertingSaver<>(
                                                        new GpwebpayPaymentToEntityConverter(),
                                                        new FlushingJpaSaver<>(
                                                                new SimpleJpaRepository(GpwebpayPaymentEntity.class, entityManager))),
                                                new GpwebpayPaymentFromEntityConverter(concretePaymentLoader))))), defaultTransactionTemplateFactory.get()),
                contactManager,
                templateEngine,
                userLocaleResolver,
                mailService,
                defaultTransactionTemplateFactory.withRequiresNewPropagation().get());
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerProviders() {
        // Runs once the application is ready, after every bean exists. Each getter returns the
        // shared singleton, so the registry holds the instances the controller also uses. The
        // value 1200 is handed to the registrar as is.
        paymentServiceRegistrar.register("gateway-gpwebpay", 1200,
                GpwebpayPayment.class,
                gpwebpayPaymentEnabled(),
                gpwebpayPaymentProvider(),
                gpwebpayPaymentLoader(),
                gpwebpayPaymentService(),
                gpwebpayPaymentUpdater());
    }
}
