/*
 * Wires the GoPay payment gateway into Spring. It builds the API template from department
 * settings, a layered updater, a layered saver, a JDBC loader, the payment service and the web
 * controllers, then hands them to the shared payment registrar once the application is ready. Bean
 * methods call one another, and in a @Configuration class Spring routes those calls to the
 * container, so gopayTemplate(), gopayPaymentSaver() and the others each yield one shared instance
 * rather than a fresh object per caller.
 */
package cz.sollania.portaro.user.payment.provider.gopay;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.business.update.AuthIsolatedSubjectUpdater;
import cz.sollania.portaro.business.update.SecuredSubjectUpdater;
import cz.sollania.portaro.business.update.SubjectUpdater;
import cz.sollania.portaro.commons.contextual.AndBooleanContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.GenericHookableSaver;
import cz.sollania.portaro.commons.object.repo.PostConvertingSaver;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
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
import cz.sollania.portaro.payment.PaymentSecurityActions;
import cz.sollania.portaro.payment.PaymentService;
import cz.sollania.portaro.payment.TransactionCreator;
import cz.sollania.portaro.payment.TransactionLoader;
import cz.sollania.portaro.payment.TransactionsRefunder;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.locale.UserLocaleResolver;
import cz.sollania.portaro.user.payment.provider.MailSendingReceiptPaymentSaver;
import cz.sollania.portaro.user.payment.provider.PaymentProviderSettingKeys;
import cz.sollania.portaro.user.payment.provider.PaymentServiceRegistrar;
import cz.sollania.portaro.user.payment.provider.PaymentSplitterService;
import cz.sollania.portaro.user.payment.provider.PaymentWithTransactionsSaver;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.persistence.EntityManager;

import java.text.NumberFormat;
import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
@RequiredArgsConstructor
public class PaymentGopayConfig {

	/**
	 * Used only by the return page controller.
	 */
	@NonNull
	private final Provider<@NonNull String> publicContextPath;

	@NonNull
	private final QueryFactory queryFactory;
	
	@NonNull
	private final cz.sollania.portaro.security.SecurityManager securityManager;
	@NonNull
	private final AuthenticationHolder authenticationHolder;
	@NonNull
	private final Provider<@NonNull User> portaroUserProvider;
	@NonNull
	private final ExecutorService executorService;
	@NonNull
	private final TemplateEngine templateEngine;
	@NonNull
	private final NumberFormat currencyFormat;
	@NonNull
	private final UserByBasicUserLoader userLoader;
	@NonNull
	private final FeatureManager featureManager;
	@NonNull
	private final SettingLoader settingLoader;
	/**
	 * Gives the server URL for a department and may yield null; the service derives both GoPay
	 * callback addresses from it.
	 */
	@NonNull
	private final ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider;
	@NonNull
	private final ContactManager contactManager;
	@NonNull
	private final UserLocaleResolver userLocaleResolver;
	@NonNull
	private final MailService mailService;
	@NonNull
	private final ModelAndPageViewFactory modelAndPageViewFactory;
	
	@NonNull
	private final RowMapper<Payment> paymentRowMapper;
	
	@NonNull
	private final TransactionLoader transactionLoader;
	@NonNull
	private final PaymentServiceRegistrar paymentServiceRegistrar;
	@NonNull
	private final PaymentSplitterService paymentSplitterService;
	@NonNull
	private final ContextualLocaleLocalizer<Department> localizer;
	/**
	 * get() supplies the default transaction template for the updater, creator and service, while
	 * withRequiresNewPropagation() supplies the one used by the receipt-mail saver.
	 */
	@NonNull
	private final TransactionTemplateFactory defaultTransactionTemplateFactory;
	@NonNull
	private final TransactionCreator transactionsCreator;
	@NonNull
	private final EntityManager entityManager;
	@NonNull
	private final ByIdLoadable<Payment, Integer> concretePaymentLoader;
	@NonNull
	private final PaymentBasicCreator paymentCreator;
	/**
	 * Generic payment saver that CombinedGopayPaymentSaver pairs with the GoPay-specific entity
	 * saver.
	 */
	@NonNull
	private final Saver<Payment, Payment> paymentSaver;
	/**
	 * Passed only to the loader, so lookups use this non-auto-committing template.
	 */
	@NonNull
	private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
	@NonNull
	private final PaymentItemsCreator paymentItemsCreator;
	@NonNull
	private final TransactionsRefunder transactionsRefunder;
	
	/**
	 * Shares the same loader and updater with the return page controller, so both entry points
	 * update payments through one secured and auth-isolated chain.
	 */
	@Bean
	public GopayNotificationController gopayNotificationController() {
		return new GopayNotificationController(gopayPaymentLoader(), gopayPaymentUpdater(), currencyFormat);
	}
	
	@Bean
	public GopayDebugController gopayDebugController() {
		return new GopayDebugController(gopayTemplate());
	}
	
	@Bean
	public GopayReturnPageController gopayReturnPageController() {
		return new GopayReturnPageController(gopayPaymentLoader(), gopayPaymentUpdater(), 
				publicContextPath, currencyFormat, modelAndPageViewFactory, localizer);
	}
		
	/**
	 * The "gateway-gopay" id must match the literal used as the key in registerProviders.
	 */
	@Bean
	public PaymentProvider gopayPaymentProvider() {
		return new PaymentProvider("gateway-gopay");
	}
	
	/**
	 * Yields true only when the licence feature "payment-gateway" is enabled and the department's
	 * GOPAY_ENABLED setting is also true. The feature check ignores the department, so turning the
	 * licence off disables GoPay for every department at once.
	 */
	@Bean
	public ContextualProvider<Department, Boolean> gopayPaymentEnabled() {
		return AndBooleanContextualProvider.of(
						new ContextIgnoringContextualProvider<>(new FeatureEnabledProvider(featureManager, "payment-gateway")),
						settingLoader.getDepartmentedProvider(PaymentProviderSettingKeys.GOPAY_ENABLED));
	}
	
	/**
	 * Calls pass from outside in. First comes the auth-isolated wrapper, which is given the
	 * authentication holder, the portaro user provider and the executor. Next is the
	 * PAYMENT_CONFIRM permission check, and last the pure updater, which talks to GoPay through
	 * the template and persists through gopayPaymentSaver. Reordering the wrappers changes which
	 * context the permission check sees.
	 */
	@Bean
	public SubjectUpdater<GopayPayment, Department> gopayPaymentUpdater() {

		GopayPaymentUpdater pure = new GopayPaymentUpdater(gopayTemplate(),
				gopayPaymentSaver(), defaultTransactionTemplateFactory.get());

		SecuredSubjectUpdater<GopayPayment> secured = new SecuredSubjectUpdater<>(
				pure, securityManager, PaymentSecurityActions.PAYMENT_CONFIRM);

		SubjectUpdater<GopayPayment, Department> isolateded = new AuthIsolatedSubjectUpdater<>(
				secured, authenticationHolder, portaroUserProvider, executorService);

		return isolateded;
	}
	
	/**
	 * API URL, client id and client secret are read through department-keyed providers, so a
	 * single template bean can serve departments that have different GoPay credentials.
	 */
	@Bean
	public GopayTemplate gopayTemplate() {
		return new GopayTemplate(
				settingLoader.getDepartmentedProvider(PaymentProviderSettingKeys.GOPAY_API_URL).throwingWhenNull(),
				settingLoader.getDepartmentedProvider(PaymentProviderSettingKeys.GOPAY_CLIENT_ID).throwingWhenNull(),
				settingLoader.getDepartmentedProvider(PaymentProviderSettingKeys.GOPAY_CLIENT_SECRET).throwingWhenNull());
	}
	
	/**
	 * The return and notify addresses are built by appending to the department's server URL. A
	 * server URL S gives S + "/payment/provider/gopay/return" and S +
	 * "/api/payment/provider/gopay/notify". A configured terms URL becomes a StaticLink labelled
	 * by the message code payment.TermsAndConditionsLinkText.
	 */
	@Bean
	public PaymentService gopayPaymentService() {
		
		return new GopayPaymentService(
				gopayTemplate(),
				contactManager,
				userLoader,
				settingLoader.getDepartmentedProvider(PaymentProviderSettingKeys.GOPAY_GO_ID).throwingWhenNull(),
				serverUrlProvider.andThen(serverUrl -> serverUrl.concat("/payment/provider/gopay/return")),
				serverUrlProvider.andThen(serverUrl -> serverUrl.concat("/api/payment/provider/gopay/notify")),
				settingLoader.getDepartmentedProvider(PaymentProviderSettingKeys.TERMS_AND_CONDITIONS_URL)
					.andThenFastReturningNull(url -> new StaticLink(url, Texts.ofMessageCoded("payment.TermsAndConditionsLinkText"))),
				localizer,
				defaultTransactionTemplateFactory.get(),
				paymentItemsCreator,
				gopayPaymentCreator());
	}
	
	/**
	 * Creates GoPay payments from the basic payment creator and stores them through the same saver
	 * chain that the updater uses.
	 */
	@Bean
	public GopayPaymentCreator gopayPaymentCreator() {
		
		return new GopayPaymentCreator(paymentCreator, gopayPaymentSaver(), defaultTransactionTemplateFactory.get());
	}
	
	@Bean
	public GopayPaymentLoader gopayPaymentLoader() {
		return new SpringDbGopayPaymentLoader(notAutoCommittingJdbcTemplate, queryFactory, gopayPaymentRowMapper());
	}
	
	@Bean
	public RowMapper<GopayPayment> gopayPaymentRowMapper() {
		return new GopayPaymentRowMapper(paymentRowMapper);
	}
	
	/**
	 * The unchecked warning comes from the raw SimpleJpaRepository. Saving runs from the inside
	 * out. The GopayPayment is converted to GopayPaymentEntity, saved and flushed through JPA, and
	 * converted back using the concrete payment loader, with hooks around that step.
	 * CombinedGopayPaymentSaver adds the generic payment save. PaymentWithTransactionsSaver then
	 * involves the transaction loader, splitter, creator and refunder. The outermost layer sends
	 * the receipt mail under a REQUIRES_NEW template, so it runs in a transaction separate from
	 * the caller's.
	 */
	@SuppressWarnings("unchecked")
	@Bean
	public Saver<PaymentSaveCommand<GopayPayment>, GopayPayment> gopayPaymentSaver() {
		
		return new MailSendingReceiptPaymentSaver(
				new PaymentWithTransactionsSaver(
					transactionLoader,
					paymentSplitterService,
					transactionsCreator,
					transactionsRefunder,
					new CombinedGopayPaymentSaver(
						paymentSaver,
						new GenericHookableSaver<>(
								new PostConvertingSaver<>(
										new PreConvertingSaver<>(
												new GopayPaymentToEntityConverter(),
												new FlushingJpaSaver<>(
														new SimpleJpaRepository(GopayPaymentEntity.class, entityManager))),
												new GopayPaymentFromEntityConverter(concretePaymentLoader))))),
				contactManager,
				templateEngine,
				userLocaleResolver,
				mailService,
				defaultTransactionTemplateFactory.withRequiresNewPropagation().get());
	}

	/**
	 * Runs on ApplicationReadyEvent, after the context is fully started, so every bean passed here
	 * already exists. The id matches the PaymentProvider name, and the gopayPaymentEnabled
	 * provider decides per department whether the gateway is offered.
	 */
	@EventListener(ApplicationReadyEvent.class)
	public void registerProviders() {
		paymentServiceRegistrar.register("gateway-gopay", 1100, 
				GopayPayment.class,
				gopayPaymentEnabled(), 
				gopayPaymentProvider(),
				gopayPaymentLoader(),
				gopayPaymentService(),
				gopayPaymentUpdater()
				);
	}

}
