/*
 * Wires payments and finances as Spring beans: amount types, ledger transactions, payments with
 * their items, balance searches, the web controllers that use them, a nightly job for pending
 * payments and the permission rules for payment actions. Reads go through JDBC loaders run inside
 * read-only transaction templates, and converters turn the rows into domain objects. Writes go
 * through JPA savers built as chains that convert to entities, save, and convert back. A payment
 * started by PayApiController passes SecuredPaymentService and is dispatched by provider name to
 * BasicPaymentSavingPaymentService, which creates the payment through PaymentBasicCreator and its
 * items through PaymentItemsCreator. Converters and permissions are registered only once Spring
 * reports the application ready.
 */
package cz.sollania.portaro.config;

import com.github.kagkarlsson.scheduler.task.Task;
import com.github.kagkarlsson.scheduler.task.helper.Tasks;
import com.github.kagkarlsson.scheduler.task.schedule.Schedules;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.business.update.SubjectClassDispatchingSubjectUpdater;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.ProviderByIdProvider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.GenericHookableSaver;
import cz.sollania.portaro.commons.object.repo.HookableSaver;
import cz.sollania.portaro.commons.object.repo.PostConvertingSaver;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.TransactionalSaver;
import cz.sollania.portaro.conversation.ActionRequestUrlGenerator;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.database.IntegerValueDatabaseLoader;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.department.HierarchicalDepartment;
import cz.sollania.portaro.department.HierarchicalDepartmentLoaderByDepartmentLoader;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.finance.AmountTypeEntity;
import cz.sollania.portaro.finance.AmountTypeLoader;
import cz.sollania.portaro.finance.CodebookBackedAmountTypeLoader;
import cz.sollania.portaro.finance.EntityToAmountTypeConverter;
import cz.sollania.portaro.form.conversation.SubmittingFormPackage;
import cz.sollania.portaro.form.property.AcceptableValueResolver;
import cz.sollania.portaro.formconfig.valueeditor.AuthenticatedAcceptableValuesResolver;
import cz.sollania.portaro.payment.CreditBalanceDebtHandler;
import cz.sollania.portaro.payment.DepartmentedTypedUserAmount;
import cz.sollania.portaro.payment.DepartmentedUserTypedBilanceEntity;
import cz.sollania.portaro.payment.EntityListToDepartmentedTypedUserAmountListConverter;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentBasicCreator;
import cz.sollania.portaro.payment.PaymentEntity;
import cz.sollania.portaro.payment.PaymentFromEntityConverter;
import cz.sollania.portaro.payment.PaymentItem;
import cz.sollania.portaro.payment.PaymentItemEntity;
import cz.sollania.portaro.payment.PaymentItemsCreator;
import cz.sollania.portaro.payment.PaymentItemsFromPaymentItemEntitiesConverter;
import cz.sollania.portaro.payment.PaymentItemsToPaymentItemEntitiesConverter;
import cz.sollania.portaro.payment.PaymentProvider;
import cz.sollania.portaro.payment.PaymentProviderOwnerPair;
import cz.sollania.portaro.payment.PaymentSecurityActions;
import cz.sollania.portaro.payment.PaymentService;
import cz.sollania.portaro.payment.PaymentSettingKeys;
import cz.sollania.portaro.payment.PaymentToEntityConverter;
import cz.sollania.portaro.payment.PaymentUtil;
import cz.sollania.portaro.payment.SecuredPaymentService;
import cz.sollania.portaro.payment.SpringDbPaymentSearchLoader;
import cz.sollania.portaro.payment.SpringDbTransactionLoader;
import cz.sollania.portaro.payment.SpringDbTypedUserBilanceEntitySearchLoader;
import cz.sollania.portaro.payment.SwitchableHierarchyBilanceSearchLoader;
import cz.sollania.portaro.payment.SwitchableHierarchyTransactionLoader;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.payment.TransactionCreator;
import cz.sollania.portaro.payment.TransactionDeleter;
import cz.sollania.portaro.payment.TransactionEntity;
import cz.sollania.portaro.payment.TransactionEntityListToTransactionListConverter;
import cz.sollania.portaro.payment.TransactionEntityRowMapper;
import cz.sollania.portaro.payment.TransactionListToEntityListConverter;
import cz.sollania.portaro.payment.TransactionLoader;
import cz.sollania.portaro.payment.TransactionsRefunder;
import cz.sollania.portaro.payment.TypedUserAmount;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.ParameterizedSearchLoaderImpl;
import cz.sollania.portaro.search.ParametersConvertingPageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.ResultConvertingPageSearchLoader;
import cz.sollania.portaro.search.TransactionalPageSearchLoader;
import cz.sollania.portaro.security.FlattingAndingPermissionResolver;
import cz.sollania.portaro.security.MappingPermissionResolver;
import cz.sollania.portaro.security.NullSubjectForwardingPermissionResolver;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.payment.provider.DispatchingPaymentLoader;
import cz.sollania.portaro.user.payment.provider.DispatchingPaymentService;
import cz.sollania.portaro.user.payment.provider.PaymentItemLoader;
import cz.sollania.portaro.user.payment.provider.PaymentItemRowMapper;
import cz.sollania.portaro.user.payment.provider.PaymentLoader;
import cz.sollania.portaro.user.payment.provider.PaymentLoaderProvider;
import cz.sollania.portaro.user.payment.provider.PaymentProviderSettingKeys;
import cz.sollania.portaro.user.payment.provider.PaymentRowMapper;
import cz.sollania.portaro.user.payment.provider.PaymentServiceRegistrar;
import cz.sollania.portaro.user.payment.provider.PaymentSplitterService;
import cz.sollania.portaro.user.payment.provider.PaymentWithTransactionsSaver;
import cz.sollania.portaro.user.payment.provider.SearchingPendingPaymentsUpdater;
import cz.sollania.portaro.user.payment.provider.SpringDbPaymentItemLoader;
import cz.sollania.portaro.user.payment.provider.SpringDbPaymentLoader;
import cz.sollania.portaro.user.payment.provider.manual.BasicPaymentSavingPaymentService;
import cz.sollania.portaro.user.payment.provider.manual.ManualPaymentProviderSettingKeys;
import cz.sollania.portaro.user.relation.UserRelationsHelper;
import cz.sollania.portaro.view.web.page.PaymentPrintPageController;
import cz.sollania.portaro.view.web.page.PrintReceiptOfPaymentRequest;
import cz.sollania.portaro.view.web.rest.finance.AmountTypeApiController;
import cz.sollania.portaro.view.web.rest.finance.CreditTransferRequest;
import cz.sollania.portaro.view.web.rest.finance.TransactionApiController;
import cz.sollania.portaro.view.web.rest.finance.TransactionsPrintRequest;
import cz.sollania.portaro.view.web.rest.finance.TransationPrintApiController;
import cz.sollania.portaro.view.web.rest.payment.PayApiController;
import cz.sollania.portaro.view.web.rest.payment.PayRequest;
import cz.sollania.portaro.view.web.rest.payment.PayRequestAllowedDepartmentsResolver;
import cz.sollania.portaro.view.web.rest.payment.PayRequestDefaulter;
import cz.sollania.portaro.view.web.rest.payment.PayRequestFormSubmitPackageModifier;
import cz.sollania.portaro.view.web.rest.payment.PaymentAmountsCalculator;
import cz.sollania.portaro.view.web.rest.payment.PaymentApiController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.persistence.EntityManager;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.val;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor
@Configuration
public class PaymentConfig {

	@NonNull
	private final Provider<@NonNull String> publicContextPath;

	@NonNull
	private final NamedParameterJdbcOperations jdbcTemplate;
	@NonNull
	private final QueryFactory queryFactory;

	@NonNull
	private final PermissionRegistry permissionRegistry;
	@NonNull
	private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;

	@NonNull
	private final TemplateEngine templateEngine;
	
	@NonNull
	private final DepartmentAccessor departmentAccessor;
	
	@NonNull
	private final ByIdLoadable<BasicUser, Integer> basicUserLoader;
	@NonNull
	private final AllByIdsLoadable<BasicUser, Integer> basicUsersLoader;
	@NonNull
	private final ByIdLoadable<Department, Integer> departmentLoader;

	@NonNull
	private final PermissionFactory permissionFactory;
	
	@NonNull
	private final SettingLoader settingLoader;
	
	@NonNull
	private final cz.sollania.portaro.security.SecurityManager securityManager;
	
	@NonNull
	private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
	
	@NonNull
	private final ActionSaver actionSaver;
	@NonNull
	private final Provider<@NonNull User> portaroUserProvider;
	
	@NonNull
	private final HierarchicalDepartmentLoaderByDepartmentLoader hierarchicalDepartmentLoaderByDepartmentLoader;
	@NonNull
	private final ActionRequestUrlGenerator actionRequestUrlGenerator;
	
	@NonNull
	private final Provider<@NonNull Department> rootDepartmentProvider;
	
	@NonNull
	private final ConverterRegisterer converterRegisterer;

	@NonNull
	private final UserRelationsHelper userRelationsHelper;
	
	@NonNull
	private final ModelAndPageViewFactory modelAndPageViewFactory;
	
	@NonNull
	private final AuthenticatedContextualProvider<Department, List<Department>> editableDepartmentsAuthenticatedContextualProvider;
	
	@NonNull
	private final EntityManager entityManager;
	
	/**
	 * Backs the loaders and both id sequences here; the only use of the plain jdbcTemplate is the
	 * payment id search.
	 */
	@NonNull
	private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
	
	@NonNull
	private final TransactionTemplateFactory defaultTransactionTemplateFactory;
	
	/**
	 * Installed as a pre-hook on transactionsSaver, so it is invoked before each save of
	 * transactions.
	 */
	@NonNull
	private final Runnable saveTransactionAuthenticator;
	
	/**
	 * Supplies the template wrapped around transaction loading and balance searches, while
	 * creators, savers, the deleter and the refunder take theirs from
	 * defaultTransactionTemplateFactory.
	 */
	@NonNull
	private final TransactionTemplateFactory readonlyTransactionTemplateFactory;
	
	@NonNull
	private final DatabaseProperties databaseProperties;
	
	
	/**
	 * Receives the secured paymentService rather than the dispatching service, so payments it
	 * starts go through the security manager before any provider runs.
	 */
	@Bean
	public PayApiController payApiController() {
		return new PayApiController(actionSaver, paymentService(), portaroUserProvider, actionRequestUrlGenerator, transactionCreator(), creditBalanceDebtHandler());
	}

	@Bean
	public TypedAuthenticatedContextualObjectModifier<SubmittingFormPackage<PayRequest>> payRequestFormSubmitPackageModifier() {
		return new PayRequestFormSubmitPackageModifier(creditPaymentEnabledProvider());
	}

	@Bean
	public AuthenticatedAcceptableValuesResolver<PayRequest, Department> payRequestAllowedDepartmentsResolver() {
		return new PayRequestAllowedDepartmentsResolver(editableDepartmentsAuthenticatedContextualProvider);
	}

	@Bean
	public TypedAuthenticatedContextualObjectModifier<PayRequest> payRequestDefaulter() {
		return new PayRequestDefaulter(paymentAmountsCalculator(), payRequestAllowedDepartmentsResolver());
	}

	@Bean
	public PaymentAmountsCalculator paymentAmountsCalculator() {
		// The forbidden gateway payment types come from a per-department setting provider, so the
		// calculator can read a different value for each department it is asked about.
		return new PaymentAmountsCalculator(typedUserBilanceSearchLoader(), departmentAccessor, settingLoader.getDepartmentedProvider(PaymentProviderSettingKeys.FORBIDDEN_GATEWAY_PAYMENT_TYPES), amountTypeLoader(), userRelationsHelper);
	}

	@Bean
	public Converter<List<DepartmentedUserTypedBilanceEntity>, List<? extends DepartmentedTypedUserAmount>> entityListToDepartmentedTypedUserAmountListConverter() {
		// Resolves the department, user and amount type ids of raw balance rows through the
		// loaders; typedUserBilanceSearchLoader uses this bean as its result conversion step.
		return new EntityListToDepartmentedTypedUserAmountListConverter(departmentLoader, basicUsersLoader, amountTypeLoader());
	}

	@Bean
	public PaymentApiController paymentApiController() {
		// Shares concretePaymentLoader, paymentUpdater and pendingPaymentsUpdater with the rest of
		// this configuration rather than building its own.
		return new PaymentApiController(concretePaymentLoader(), paymentUpdater(), pendingPaymentsUpdater());
	}

	@Bean
	public TransationPrintApiController transationPrintApiController() {
		return new TransationPrintApiController(publicContextPath);
	}

	@Bean
	public AcceptableValueResolver<TransactionsPrintRequest, HierarchicalDepartment> transactionsPrintAllowedParentDepartmentResolver() {
		return new TransactionsPrintRequest.TransactionsPrintAllowedParentDepartmentResolver(hierarchicalDepartmentLoaderByDepartmentLoader);
	}

	@Bean
	public AuthenticatedAcceptableValuesResolver<CreditTransferRequest, AmountType> creditTransferSourceTypeResolver() {
		// Picks the selectable credit source types from the amount type codebook and the user's
		// balances found by typedUserBilanceSearchLoader.
		return new CreditTransferRequest.CreditTransferSourceTypeResolver(amountTypeLoader(), typedUserBilanceSearchLoader());
	}

	@Bean
	public TypedAuthenticatedContextualObjectModifier<CreditTransferRequest> creditTransferRequestDefaulter() {
		return new CreditTransferRequest.CreditTransferRequestDefaulter(creditTransferSourceTypeResolver());
	}

	@Bean
	public TypedAuthenticatedContextualObjectModifier<TransactionsPrintRequest> transactionsPrintRequestDefaulter() {
		return new TransactionsPrintRequest.TransactionsPrintRequestDefaulter(departmentAccessor);
	}

	@Bean
	public PaymentPrintPageController paymentPrintPageController() {
		return new PaymentPrintPageController(templateEngine, transactionLoader(), departmentAccessor, currentAuthEditableDepartmentsLoader, modelAndPageViewFactory);
	}

	@Bean
	public TypedAuthenticatedContextualObjectModifier<PrintReceiptOfPaymentRequest> printReceiptOfPaymentRequestDefaulter() {
		return new PrintReceiptOfPaymentRequest.PrintReceiptOfPaymentRequestDefaulter();
	}

	@Bean
	public TransactionApiController transactionApiController() {
		return new TransactionApiController(transactionLoader(), departmentAccessor, transactionsDeleter());
	}

	@Bean
	public CreditBalanceDebtHandler creditBalanceDebtHandler() {
		// defaultTransactionTemplateFactory.get() is called once, when the bean is built, so the
		// handler keeps one template for its whole life; the same holds for every other bean here
		// that takes a template.
		return new CreditBalanceDebtHandler(transactionLoader(), transactionCreator(), portaroUserProvider, defaultTransactionTemplateFactory.get(), paymentCreator(), paymentItemsCreator(), departmentAccessor);
	}
	
	@Bean
	public TransactionDeleter transactionsDeleter() {
		// Deletes through transactionsSaver, so the pre-hook and the convert-save-convert chain
		// apply to deletions as well.
		return new TransactionDeleter(transactionsSaver(), defaultTransactionTemplateFactory.get());
	}

	@Bean
	public AmountTypeApiController amountTypeApiController() {
		return new AmountTypeApiController(amountTypeLoader());
	}

	@Bean
	public TransactionLoader transactionLoader() {
		// Chooses between hierarchical and plain loading by a setting read on the root department,
		// not per request department.
		return new SwitchableHierarchyTransactionLoader(
				settingLoader.getOnRootProvider(PaymentSettingKeys.DEPARTMENT_HIERARCHY_ENABLED),
				new SpringDbTransactionLoader(notAutoCommittingJdbcTemplate, queryFactory, readonlyTransactionTemplateFactory.get(), transactionEntityRowMapper(), new TransactionEntityListToTransactionListConverter(departmentLoader, basicUsersLoader, amountTypeLoader()))
		);
	}

	@Bean
	public TransactionEntityRowMapper transactionEntityRowMapper() {
		return new TransactionEntityRowMapper();
	}

	@Bean
	public HookableSaver<List<Transaction>, List<Transaction>> transactionsSaver() {
		// Turns domain transactions into JPA entities before they reach the repository.
		val converter = new TransactionListToEntityListConverter();
		// A repository bound to the shared EntityManager and created only for this saver.
		val repository = new SimpleJpaRepository<>(TransactionEntity.class, entityManager);
		// saveAllAndFlush pushes the inserts to the database within the call, so constraint errors
		// surface during the save rather than later at commit; the returned entities are converted
		// back into Transactions with departments, users and amount types loaded.
		val saverWithConverters = new PostConvertingSaver<>(new PreConvertingSaver<>(converter, repository::saveAllAndFlush), new TransactionEntityListToTransactionListConverter(departmentLoader, basicUsersLoader, amountTypeLoader()));
		// Conversion, save and back-conversion all run inside one transaction from the default
		// template.
		val saver = new TransactionalSaver<>(saverWithConverters, defaultTransactionTemplateFactory.get());
		val hookableSaver = new GenericHookableSaver<>(saver);
		// The hook sits on the outermost saver, so it is called before the transactional chain
		// starts.
		hookableSaver.addPreHook(saveTransactionAuthenticator);
		return hookableSaver;
	}
	
	@Bean
	public TransactionCreator transactionCreator() {
		// Takes new ids from transactionIdGenerator and saves through transactionsSaver, so
		// created transactions pass the same hook and flush rules.
		return new TransactionCreator(transactionIdGenerator(), transactionsSaver(), securityManager);
	}
	
	@Bean
	public TransactionsRefunder transactionsRefunder() {
		// Uses the same saver and loader as creation, so refund transactions are read and written
		// like any other transaction.
		return new TransactionsRefunder(transactionsSaver(), transactionLoader(), defaultTransactionTemplateFactory.get());
	}
	
	@Bean
	public ContextIgnoringContextualProvider<Department, @NonNull Integer> transactionIdGenerator() {
		// The context is ignored, so every department draws from the same database sequence; the
		// loader receives two sequence names together with databaseProperties.
		return ContextIgnoringContextualProvider.of(IntegerValueDatabaseLoader.ofSequenceValueDbDependent("seq_id_platby", "platby_id_platby_seq", notAutoCommittingJdbcTemplate, queryFactory, databaseProperties));
	}

	@Bean
	public AmountTypeLoader amountTypeLoader() {
		// Loads AmountTypeEntity rows through JPA ordered by the "order" property, converts each
		// into an AmountType and keeps them in a static cache keyed by the simple class name
		// "AmountType".
		Codebook<AmountType, Integer> codebook = codebookLoaderBuilderFactory.create()
				.providedByJpa(AmountTypeEntity.class, "order")
				.convertedEachBy(new EntityToAmountTypeConverter())
				.staticCached(AmountType.class.getSimpleName())
				.build();
		return new CodebookBackedAmountTypeLoader(codebook);
	}

	@Bean
	public Provider<AmountType> registrationFeeAmountTypeProvider() {
		// Always resolves the amount type with id 5 through the codebook-backed loader.
		return ProviderByIdProvider.ofStaticId(amountTypeLoader(), 5);
	}

	@Bean
	public ParameterizedSearchLoader<MapBackedParams, DepartmentedTypedUserAmount> typedUserBilanceSearchLoader() {
		// Innermost layer: the SQL query that returns raw balance entities.
		val pureSearchLoader = new SpringDbTypedUserBilanceEntitySearchLoader(notAutoCommittingJdbcTemplate, queryFactory);
		// Adapts MapBackedParams and RangePaging to the raw loader's calls.
		val paramsConvertingSearchLoader = new ParametersConvertingPageSearchLoader<MapBackedParams, DepartmentedUserTypedBilanceEntity, RangePaging>(pureSearchLoader);
		// Results travel outward from the raw loader: entities become DepartmentedTypedUserAmount
		// through the converter bean, the hierarchy switch, read on the root department, picks the
		// mode, everything runs in a read-only transaction, and searches start from empty
		// MapBackedParams.
		return new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty,
					new TransactionalPageSearchLoader<>(new SwitchableHierarchyBilanceSearchLoader(
						settingLoader.getOnRootProvider(PaymentSettingKeys.DEPARTMENT_HIERARCHY_ENABLED),
						new ResultConvertingPageSearchLoader<>(
								paramsConvertingSearchLoader,
								entityListToDepartmentedTypedUserAmountListConverter()
						)), readonlyTransactionTemplateFactory.get()
				));
	}

	/**
	 * Maps provider names to payment classes. The known names (with the "credit" payments that
	 * CreditBalanceDebtHandler creates) map to the base Payment class, so they dispatch to purePaymentLoader.
	 */
	@Bean
	public Map<String, Class<?>> providerNamesToPaymentTypes() {
		// A mutable HashMap; the same instance goes to PaymentLoaderProvider and
		// PaymentServiceRegistrar.
		Map<String, Class<?>> map = new HashMap<>();
		map.put("cash", Payment.class);
		map.put("terminal-virtual", Payment.class);
		map.put(CreditBalanceDebtHandler.CREDIT_PROVIDER, Payment.class);
		return map;
	}

	@Bean
	public ContextualProvider<Department, @NonNull Boolean> creditPaymentEnabledProvider() {
		// Read per department, so credit payment can be on for one department and off for another;
		// it feeds both the PayRequest modifier and the debt-from-credit permission.
		return settingLoader.getDepartmentedProvider(PaymentSettingKeys.PAYMENT_CREDIT_ENABLED);
	}

	@Bean
	public Map<Class<? extends Payment>, ByIdLoadable<? extends Payment, Integer>> paymentTypesToLoaders() {
		// Only the base Payment class has a loader, so with the name map above every known
		// provider name resolves to purePaymentLoader.
		Map<Class<? extends Payment>, ByIdLoadable<? extends Payment, Integer>> map = new HashMap<>();
		map.put(Payment.class, purePaymentLoader());
		return map;
	}

	@Bean
	public PaymentLoaderProvider paymentLoaderProvider() {
		// Resolves a loader in two steps: provider name to payment class, then class to loader.
		return new PaymentLoaderProvider(providerNamesToPaymentTypes(), paymentTypesToLoaders());
	}

	@Bean
	public PaymentLoader purePaymentLoader() {
		// Maps rows with paymentRowMapper, which in turn loads items through paymentItemLoader and
		// its row mapper.
		return new SpringDbPaymentLoader(notAutoCommittingJdbcTemplate, queryFactory, paymentRowMapper());
	}

	@Bean
	public ByIdLoadable<Payment, Integer> concretePaymentLoader() {
		// Combines the pure loader with the name-to-class-to-loader lookup from
		// paymentLoaderProvider.
		return new DispatchingPaymentLoader(purePaymentLoader(), paymentLoaderProvider());
	}

	@Bean
	public RowMapper<Payment> paymentRowMapper() {
		return new PaymentRowMapper(basicUserLoader, departmentLoader, paymentItemLoader());
	}

	@Bean
	public DispatchingPaymentService dispatchingPaymentService() {
		// Both provider names use the same basicPaymentSavingPaymentService bean; "cash" is always
		// offered, while "terminal-virtual" is offered only where its per-department setting is
		// true.
		return new DispatchingPaymentService()
				.withAlwaysEnabled("cash", 100, basicPaymentSavingPaymentService())
				.withConditionalyEnabled("terminal-virtual", 200, settingLoader.getDepartmentedProvider(ManualPaymentProviderSettingKeys.TERMINAL_VIRTUAL_ENABLED), basicPaymentSavingPaymentService());
	}

	@Bean
	public PaymentService paymentService() {
		// Every call is handed to the dispatching service only after the SecuredPaymentService
		// wrapper, which holds the security manager, receives it.
		return new SecuredPaymentService(securityManager, dispatchingPaymentService());
	}

	@Bean
	public ContextualProvider<Department, List<String>> enabledPaymentProviderNames() {
		// The lambda queries the dispatching service on every call, so the names returned follow
		// the current setting values for the given department.
		return department -> dispatchingPaymentService().getAllEnabled(department);
	}

	@Bean
	public PaymentSplitterService paymentSplitterService() {
		// Splits using the user's balances from typedUserBilanceSearchLoader and the amount type
		// codebook.
		return new PaymentSplitterService(typedUserBilanceSearchLoader(), amountTypeLoader(), departmentAccessor);
	}

	@Bean
	public Saver<Payment, Payment> paymentSaver() {
		// Converts the payment to an entity, saves it through FlushingJpaSaver, and rebuilds the
		// domain payment with users, departments and the transaction loader; no hooks are added
		// here.
		return new GenericHookableSaver<>(
				new PostConvertingSaver<>(
						new PreConvertingSaver<>(new PaymentToEntityConverter(),
						new FlushingJpaSaver<>(new SimpleJpaRepository<>(PaymentEntity.class, entityManager))
				),
				new PaymentFromEntityConverter(basicUserLoader, departmentLoader, transactionLoader()))
		);
	}

	@Bean
	public Saver<List<PaymentItem>, List<PaymentItem>> paymentItemsSaver() {
		val converter = new PaymentItemsToPaymentItemEntitiesConverter();
		val repository = new SimpleJpaRepository<>(PaymentItemEntity.class, entityManager);
		// Items are saved with repository.saveAll, with no flushing saver and no transaction
		// wrapper in this chain; PaymentItemsCreator receives a template of its own.
		return new GenericHookableSaver<>(
				new PostConvertingSaver<>(
						new PreConvertingSaver<>(converter, items -> repository.saveAll(items)),
						new PaymentItemsFromPaymentItemEntitiesConverter(basicUsersLoader, amountTypeLoader())
				)
		);
	}

	@Bean
	public Saver<Payment, Payment> paymentWithTransactionsSaver() {
		// Wraps paymentSaver together with the transaction loader, splitter, creator and refunder,
		// so saving a payment can also create or refund its ledger transactions.
		return new PaymentWithTransactionsSaver<>(transactionLoader(), paymentSplitterService(), transactionCreator(), transactionsRefunder(), paymentSaver());
	}

	@Bean
	public PaymentBasicCreator paymentCreator() {
		// Payment ids come from a sequence separate from the one used for transaction ids, again
		// ignoring the department context.
		return new PaymentBasicCreator(ContextIgnoringContextualProvider.of(IntegerValueDatabaseLoader.ofSequenceValueDbDependent("seq_id_platby_placeni", "platby_placeni_id_platby_placeni_seq", notAutoCommittingJdbcTemplate, queryFactory, databaseProperties)), defaultTransactionTemplateFactory.get(), paymentWithTransactionsSaver());
	}

	@Bean
	public PaymentItemsCreator paymentItemsCreator() {
		return new PaymentItemsCreator(paymentItemsSaver(), defaultTransactionTemplateFactory.get());
	}

	@Bean
	public PaymentService basicPaymentSavingPaymentService() {
		// The one service behind both "cash" and "terminal-virtual": it creates the payment
		// through paymentCreator and the items through paymentItemsCreator.
		return new BasicPaymentSavingPaymentService(paymentCreator(), defaultTransactionTemplateFactory.get(), paymentItemsCreator());
	}

	@Bean
	public RowMapper<TypedUserAmount> paymentItemRowMapper() {
		return new PaymentItemRowMapper(basicUserLoader, amountTypeLoader());
	}

	@Bean
	public PaymentItemLoader paymentItemLoader() {
		return new SpringDbPaymentItemLoader(notAutoCommittingJdbcTemplate, queryFactory, paymentItemRowMapper());
	}

	@Bean
	public ParameterizedSearchLoader<MapBackedParams, Integer> paymentIdSearchLoader() {
		// Returns only payment ids and uses the plain jdbcTemplate, unlike the other loaders here.
		return new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty, new SpringDbPaymentSearchLoader(jdbcTemplate, queryFactory));
	}

	@Bean
	public ParameterizedSearchLoader<MapBackedParams, Payment> paymentSearchLoader() {
		// Finds ids first, then loads each payment through purePaymentLoader, so results come from
		// the base loader and not through provider dispatch.
		return new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty,
				ResultConvertingPageSearchLoader.createConvertingFromIds(paymentIdSearchLoader(), purePaymentLoader()));
	}

	@Bean
	public PaymentProvider cashPaymentProvider() {
		return new PaymentProvider("cash");
	}

	@Bean
	public PaymentProvider gpePaymentProvider() {
		return new PaymentProvider("terminal-gpe");
	}

	@Bean
	public PaymentProvider virtualTerminalPaymentProvider() {
		return new PaymentProvider("terminal-virtual");
	}

	/**
	 * Copies the providers into an ArrayList so the returned list can be modified, which List.of
	 * alone would not allow.
	 */
	@Bean
	public List<PaymentProvider> paymentProviders() {
		// todo also read providers from DB?
		return new ArrayList<>(List.of(cashPaymentProvider(), virtualTerminalPaymentProvider(), gpePaymentProvider()));
	}

	@Bean
	public SubjectClassDispatchingSubjectUpdater<Payment, Department> paymentUpdater() {
		// Created empty; the same instance is shared by PaymentApiController,
		// pendingPaymentsUpdater and paymentServiceRegistrar.
		return new SubjectClassDispatchingSubjectUpdater<>();
	}

	@Bean
	public SearchingPendingPaymentsUpdater pendingPaymentsUpdater() {
		// Builds its own DispatchingPaymentLoader instead of using the concretePaymentLoader bean,
		// though from the same shared pure loader and provider.
		ByIdLoadable<Payment, Integer> concretePaymentLoader = new DispatchingPaymentLoader(purePaymentLoader(), paymentLoaderProvider());
		return new SearchingPendingPaymentsUpdater(paymentIdSearchLoader(), concretePaymentLoader, paymentUpdater(), rootDepartmentProvider);
	}

	@Bean
	public PaymentServiceRegistrar paymentServiceRegistrar() {
		// Receives the same map, list, service and updater instances the other beans hold, so any
		// change it makes to them is seen there too.
		return new PaymentServiceRegistrar(providerNamesToPaymentTypes(), paymentTypesToLoaders(), dispatchingPaymentService(), paymentUpdater(), paymentProviders(), pendingPaymentsUpdater());
	}

	@Bean
	public Task<Void> paymentSynchronizersSyncTask() {
	    // A db-scheduler recurring task, identified by its name, that runs once a day at 22:00 in
	    // the zone from CoreConstants; each run calls checkAllPending on the shared
	    // pendingPaymentsUpdater bean.
	    return Tasks.recurring("payment-synchronizers-sync-task", Schedules.daily(CoreConstants.CZECH_TIME_ZONE_ID, LocalTime.parse("22:00:00")))
	      .execute((taskInstance, executionContext) ->
	      	pendingPaymentsUpdater().checkAllPending()
	      );
	}

	@EventListener(ApplicationReadyEvent.class)
	public void registerConverters() {
		// Runs on ApplicationReadyEvent, after the context is fully started, and lets Integer ids
		// be resolved into AmountType and Transaction objects through the two loaders.
		converterRegisterer
			.registerForIntegerId(AmountType.class, amountTypeLoader())
			.registerForIntegerId(Transaction.class, transactionLoader())
			;
	}

	@EventListener(ApplicationReadyEvent.class)
	public void registerPermissions() {
		// Combines the two factory checks with PermissionResolver.and; several rules below reuse
		// it to decide whether the current user may act for a given user.
		val canPayAnyOfUser = PermissionResolver.and(permissionFactory.currentEvidedAuthenticEditWithLoanLicence(), permissionFactory.editOnReadableDepartmentsOfUser());
		// Per-department list of user ids allowed to use gateways; it is read each time a gateway
		// check runs.
		var gatewayAllowedUserIdsProvider = settingLoader.getDepartmentedProvider(PaymentProviderSettingKeys.GATEWAY_ALLOWED_USER_IDS);

		permissionRegistry.add(PaymentSecurityActions.PAYMENTS_SHOW_ALL, permissionFactory.currentEvidedAuthenticEditWithLoanLicencedAction(6112));
		permissionRegistry.add(PaymentSecurityActions.PAYMENTS_SHOW_DEBUG, permissionFactory.adminOrEditWithServicePrivileges());
		// A user may see their own payments, and anyone granted PAYMENTS_SHOW_ALL may see
		// anyone's; the show-all rule is evaluated without a subject and looked up lazily from the
		// registry.
		permissionRegistry.add(PaymentSecurityActions.PAYMENTS_SHOW_OF_USER, PermissionResolver.or(
				permissionFactory.currentIsSubjectUser(),
				PermissionResolver.withoutSubject(permissionRegistry.getLazy(PaymentSecurityActions.PAYMENTS_SHOW_ALL))
		));
		// The subject here is a Transaction, and adaptingSubject passes its owner to all three
		// checks.
		permissionRegistry.add(PaymentSecurityActions.DEBT_CREATE, PermissionResolver.adaptingSubject(Transaction::getOwner,
					PermissionResolver.and(
						permissionFactory.subjectUserIsEvided(), // al least must be subject evided
						canPayAnyOfUser, // and current or conclusion user can edit him so must be at least evided
						permissionFactory.editAction(6161)
				)
		));
		// Any one of the three grants the action; the last passes when credit payment is enabled
		// on the context department, whoever the user is.
		permissionRegistry.add(PaymentSecurityActions.DEBT_PAY_FROM_CREDIT, PermissionResolver.or(
				permissionFactory.currentIsSubjectUser(),
				PermissionResolver.withoutSubject(permissionRegistry.getLazy(PaymentSecurityActions.PAYMENTS_SHOW_ALL)),
				(authentication, ctx, user) -> PermissionResult.ifCan(creditPaymentEnabledProvider().getOn(ctx))
		));
		// The subject is a PaymentProviderOwnerPair, and the provider type decides which checks
		// apply.
		permissionRegistry.add(PaymentSecurityActions.PAYMENT_CREATE_ANY_OF_USER_BY_PROVIDER, (auth, ctx, pair) -> {
				val paymentProviderName = pair.provider();
				if (PaymentUtil.isOfType(paymentProviderName, "gateway")) {
					// NullSubjectForwardingPermissionResolver wraps the feature check, which
					// receives the null subject passed below.
					var canByFeature = NullSubjectForwardingPermissionResolver.of(permissionFactory.feature("payment-gateway"));
					PermissionResolver<Void> canByAllowedUsersSetting = (PermissionResolver<Void>) (authentication, department, unused) -> {
						var gatewayAllowedUserIds = gatewayAllowedUserIdsProvider.getOn(department);
						// An empty list lets every user pass; otherwise the active user must be
						// listed: with allowed ids 12 and 40, user 7 gets disabledFeature and user
						// 12 gets allow.
						if (!gatewayAllowedUserIds.isEmpty() && !gatewayAllowedUserIds.contains(authentication.getActiveUser().getId())) {
							return PermissionResult.disabledFeature(Texts.ofMessageCoded("payment.GatewayAvailableToSelectedUsers"));
						} else {
							return PermissionResult.allow();
						}
					};
					// The gateway branch passes null as the subject, so neither the feature check
					// nor the allowed-users check sees the owner.
					return  PermissionResolver.and(canByFeature, canByAllowedUsersSetting).can(auth, ctx, null);
				} else if (PaymentUtil.isOfType(paymentProviderName, "cash") || PaymentUtil.isOfType(paymentProviderName, "terminal")) {
					// The owner is pulled from the pair and checked with canPayAnyOfUser, while
					// the edit action is checked with the pair forwarded through the null-subject
					// wrapper.
					return PermissionResolver.and(
							MappingPermissionResolver.of(PaymentProviderOwnerPair::owner, canPayAnyOfUser), // newly conclusion user must be able to change current user - canPayAnyOfUser already includes evided
							NullSubjectForwardingPermissionResolver.of(permissionFactory.editAction(6111))
					).can(auth, ctx, pair);
				} else {
					// A name that matches none of the three types throws instead of returning a
					// denial, so the caller of the check receives an exception.
					throw new UnsupportedOperationException("Unsupported payment provider type %s".formatted(paymentProviderName));
				}
		});
		// Expands a payment command into one (provider, owner) pair per transaction in its items
		// and checks each pair with the rule above, so a command covering several owners is
		// checked once per transaction.
		permissionRegistry.add(PaymentSecurityActions.PAYMENT_CREATE, FlattingAndingPermissionResolver.of(payCmd -> payCmd.items().getTransactions().stream().map(paymentItem -> new PaymentProviderOwnerPair(payCmd.provider(), paymentItem.getOwner())), permissionRegistry.getLazy(PaymentSecurityActions.PAYMENT_CREATE_ANY_OF_USER_BY_PROVIDER)));
		// TODO: permission resolving here should not differ from payments creating allowing for owner
		permissionRegistry.add(PaymentSecurityActions.PAYMENT_CONFIRM_OF_OWNER, PermissionResolver.and(
					permissionFactory.subjectUserIsEvided(), // al least must be subject evided
					canPayAnyOfUser, // and newly conclusion user must be able to change the first one so must be at least evided
					permissionFactory.editAction(6111)
		));
		// Confirms a payment by checking PAYMENT_CONFIRM_OF_OWNER once for the owner of each item.
		permissionRegistry.add(PaymentSecurityActions.PAYMENT_CONFIRM, FlattingAndingPermissionResolver.of(payment -> payment.getItems().stream().map(TypedUserAmount::getOwner), permissionRegistry.getLazy(PaymentSecurityActions.PAYMENT_CONFIRM_OF_OWNER)));
		// Deleting a payment requires an evided subject, canPayAnyOfUser and a dedicated edit
		// action; the debt-deletion and deposit-return rules below follow the same pattern with
		// their own action numbers.
		permissionRegistry.add(PaymentSecurityActions.PAYMENT_DELETE, PermissionResolver.and(
				permissionFactory.subjectUserIsEvided(), // al least must be subject evided
				canPayAnyOfUser, // and newly conclusion user must be able to change the first one so must be at least evided
				permissionFactory.editAction(6163)
		));
		permissionRegistry.add(PaymentSecurityActions.DEBT_DELETE, PermissionResolver.and(
					// TODO: find generic selected tx owner permission
					permissionFactory.subjectUserIsEvided(), // al least must be subject evided
					canPayAnyOfUser, // and newly conclusion user must be able to change the first one so must be at least evided
					permissionFactory.editAction(6164)
		));
		permissionRegistry.add(PaymentSecurityActions.PAYMENTS_RETURN_DEPOSIT, PermissionResolver.and(
					// TODO: find generic selected tx owner permission
					permissionFactory.subjectUserIsEvided(), // al least must be subject evided
					canPayAnyOfUser, // and newly conclusion user must be able to change the first one so must be at least evided
					permissionFactory.editAction(6165)
		));
		// Printing payments needs only the current user's licenced edit action; receipt printing
		// below also looks at the subject.
		permissionRegistry.add(PaymentSecurityActions.PAYMENTS_PRINT, permissionFactory.currentEvidedAuthenticEditWithLoanLicencedAction(6134));
		// The subject must be evided, and then either the current user is that subject or holds
		// the licenced action and editOnReadableDepartmentsOfUser.
		permissionRegistry.add(PaymentSecurityActions.PAYMENTS_RECEIPT_PRINT, PermissionResolver.and(
				permissionFactory.subjectUserIsEvided(), // al least must be subject evided
				PermissionResolver.or(
					permissionFactory.currentEvidedAuthenticActiveIsSubjectUser(),
					PermissionResolver.and(
						permissionFactory.currentEvidedAuthenticEditWithLoanLicencedAction(6133),
						permissionFactory.editOnReadableDepartmentsOfUser()
					)
				)
		));
	}

}
