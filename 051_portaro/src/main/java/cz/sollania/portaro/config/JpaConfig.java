/*
 * Configures JPA with Hibernate as the provider: it builds one entity manager factory over the
 * injected data source, and derives the transaction manager, two transaction template factories
 * and a Spring Data repository factory from it. Every other bean method reaches that factory by
 * calling entityManagerFactory() or transactionManager() directly; because the class is a Spring
 * @Configuration, those calls are routed to the singleton beans rather than building new
 * instances. The factory only exists once Spring has initialised the returned factory bean, so
 * getObject() is used only inside other bean methods, after that initialisation.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.acquisition.RecordDemandEntity;
import cz.sollania.portaro.appserver.dml.MetadataExtractorIntegrator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.department.DepartmentEntity;
import cz.sollania.portaro.event.EventEntity;
import cz.sollania.portaro.exemplar.account.AccountEntity;
import cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWayEntity;
import cz.sollania.portaro.exemplar.discard.DiscardionEntity;
import cz.sollania.portaro.exemplar.edit.BindingEntity;
import cz.sollania.portaro.exemplar.edit.ExemplarEntity;
import cz.sollania.portaro.exemplar.edit.IssueEntity;
import cz.sollania.portaro.exemplar.exchangeset.ExchangeExemplarSetEntity;
import cz.sollania.portaro.exemplar.thematicgroup.ThematicGroupEntity;
import cz.sollania.portaro.exemplar.volume.VolumeEntity;
import cz.sollania.portaro.ext.obalkyknih.db.ObalkyknihEntity;
import cz.sollania.portaro.file.FileAccessTypeEntity;
import cz.sollania.portaro.file.custom.RootCustomDirectoryEntity;
import cz.sollania.portaro.file.directory.ParentableDirectoryEntity;
import cz.sollania.portaro.finance.AmountTypeEntity;
import cz.sollania.portaro.finance.CurrencyEntity;
import cz.sollania.portaro.inventory.CaptureEntity;
import cz.sollania.portaro.inventory.InventoryEntity;
import cz.sollania.portaro.inventory.MatchEntity;
import cz.sollania.portaro.loan.LoanEntity;
import cz.sollania.portaro.loan.ill.persist.MvsEntity;
import cz.sollania.portaro.loan.reminder.LoanReminderEntity;
import cz.sollania.portaro.loan.resolving.LoanRuleEntity;
import cz.sollania.portaro.localization.LocalizationEntity;
import cz.sollania.portaro.location.LocationEntity;
import cz.sollania.portaro.messages.entity.MessageEntity;
import cz.sollania.portaro.messages.participants.ThreadParticipantEntity;
import cz.sollania.portaro.object.PhraseEntity;
import cz.sollania.portaro.payment.TransactionEntity;
import cz.sollania.portaro.pops.TenderEntity;
import cz.sollania.portaro.pops.agreement.AgreementEntity;
import cz.sollania.portaro.record.RecordEntity;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollectionEntity;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;
import cz.sollania.portaro.record.collection.recordcollectionitem.RecordCollectionItemEntity;
import cz.sollania.portaro.record.collection.userrecordcollection.UserRecordCollectionEntity;
import cz.sollania.portaro.record.comment.CommentEntity;
import cz.sollania.portaro.record.detail.data.FieldTypeEntity;
import cz.sollania.portaro.record.detail.data.ViewableFieldEntity;
import cz.sollania.portaro.record.edit.field007.Field007CodeEntity;
import cz.sollania.portaro.record.edit.field007.Field007DocumentCategoryEntity;
import cz.sollania.portaro.record.edit.field007.Field007LabelEntity;
import cz.sollania.portaro.record.edit.field008.Field008CodeEntity;
import cz.sollania.portaro.record.export.ExportEntity;
import cz.sollania.portaro.record.export.RecordExportFilterEntity;
import cz.sollania.portaro.record.export.batch.TransferredBatchEntity;
import cz.sollania.portaro.record.fond.FondEntity;
import cz.sollania.portaro.record.holding.RecordHoldingEntity;
import cz.sollania.portaro.record.load.RecordFieldEntity;
import cz.sollania.portaro.record.operation.RecordOperationEntity;
import cz.sollania.portaro.record.operation.RecordOperationTypeEntity;
import cz.sollania.portaro.search.facet.FacetTypeEntity;
import cz.sollania.portaro.search.field.CustomSearchFieldEntity;
import cz.sollania.portaro.security.permission.DefaultPermissionEntity;
import cz.sollania.portaro.security.permission.UserPermissionEntity;
import cz.sollania.portaro.setting.CustomSettingEntity;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.cardnumber.CardNumberSequenceEntity;
import cz.sollania.portaro.user.contact.AddressEntity;
import cz.sollania.portaro.user.creation.ReaderDepartmentRelationEntity;
import cz.sollania.portaro.user.creation.UserDepartmentRelationEntity;
import cz.sollania.portaro.user.payment.provider.csobgw.CsobGwPaymentEntity;
import cz.sollania.portaro.user.payment.provider.gopay.GopayPaymentEntity;
import cz.sollania.portaro.user.payment.provider.gpwebpay.GpwebpayPaymentEntity;
import cz.sollania.portaro.auth.saml2.idp.prop.UserServicePropertyEntity;
import cz.sollania.portaro.user.relation.UserRelationEntity;
import cz.sollania.portaro.user.role.reader.ReaderCategoryDepartmentRelationEntity;
import cz.sollania.portaro.user.role.reader.ReaderCategoryEntity;
import cz.sollania.portaro.user.sdi.SdiRequestEntity;
import cz.sollania.portaro.userpreferences.UserPreferenceEntity;
import cz.sollania.portaro.logging.ClientSessionEntity;
import cz.sollania.portaro.verbisbox.station.BoxStationEntity;
import cz.sollania.portaro.view.domain.menu.MenuItemEntity;

import jakarta.persistence.EntityManager;

import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.hibernate.cfg.AvailableSettings;
import org.hibernate.jpa.boot.spi.IntegratorProvider;
import org.hibernate.resource.jdbc.spi.PhysicalConnectionHandlingMode;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;
import org.springframework.orm.hibernate5.SpringBeanContainer;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.SharedEntityManagerCreator;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@RequiredArgsConstructor
@Configuration
@EnableJpaRepositories
@EnableTransactionManagement
public class JpaConfig {

	/**
	 * Validate the database schema without updating it.
	 */
	private static final String HBM2DDL_VALIDATE = "validate";

	/**
	 * "No action will be performed."
	 */
	private static final String HBM2DDL_NONE = "";

	/**
	 * The only connection source handed to Hibernate; every transaction opened through the beans
	 * here draws its connections from it.
	 */
	@NonNull
	private final DataSource notAutocommitDataSource;
	@NonNull
	private final DatabaseProperties databaseProperties;
	/**
	 * Used only as the bean factory of the Spring Data repository factory, separate from the
	 * ConfigurableListableBeanFactory used by Hibernate below.
	 */
	@NonNull
	private final BeanFactory applicationContext;
	/**
	 * Read once while the entity manager factory bean is built, so the zone it returns then stays
	 * fixed for the life of that factory.
	 */
	@NonNull
	private final Provider<@NonNull ZoneId> databaseColumnsTimeZoneProvider;
	/**
	 * Needed as the ConfigurableListableBeanFactory type because SpringBeanContainer takes that
	 * type to look up beans that Hibernate asks for.
	 */
	@NonNull
	private final ConfigurableListableBeanFactory beanFactory;

	/**
	 * Building it in full here means the provider settings below are applied before Spring starts
	 * the factory and Hibernate reads the mappings.
	 */
	@Bean
	public LocalContainerEntityManagerFactoryBean entityManagerFactory() {
		// The factory bean creates the real EntityManagerFactory only when Spring initialises it,
		// after this method has returned the configured bean.
		LocalContainerEntityManagerFactoryBean em = new LocalContainerEntityManagerFactoryBean();
		em.setDataSource(notAutocommitDataSource);
		// Entities are found by scanning whole packages, so a new entity class in a package not
		// named here is never mapped. Deriving names from class literals keeps the list valid when
		// a class is moved, but the two string literals are not checked by the compiler. Several
		// classes resolve to the same package, for example BindingEntity, ExemplarEntity and
		// IssueEntity all lie in exemplar.edit.
		em.setPackagesToScan(
				"cz.sollania.portaro.matcher",
				"cz.sollania.portaro.filter",
				AccountEntity.class.getPackage().getName(),
				AcquisitionWayEntity.class.getPackage().getName(),
				AddressEntity.class.getPackage().getName(),
				AmountTypeEntity.class.getPackage().getName(),
				AgreementEntity.class.getPackage().getName(),
				BoxStationEntity.class.getPackage().getName(),
				BindingEntity.class.getPackage().getName(),
				CaptureEntity.class.getPackage().getName(),
				CardNumberSequenceEntity.class.getPackage().getName(),
				ClientSessionEntity.class.getPackage().getName(),
				CommentEntity.class.getPackage().getName(),
				CsobGwPaymentEntity.class.getPackage().getName(),
				CustomSearchFieldEntity.class.getPackage().getName(),
				CustomSettingEntity.class.getPackage().getName(),
				CurrencyEntity.class.getPackage().getName(),
				DiscardionEntity.class.getPackage().getName(),
				DefaultPermissionEntity.class.getPackage().getName(),
				EventEntity.class.getPackage().getName(),
				ExchangeExemplarSetEntity.class.getPackage().getName(),
				ExportEntity.class.getPackage().getName(),
				ExemplarEntity.class.getPackage().getName(),
				FacetTypeEntity.class.getPackage().getName(),
				Field007DocumentCategoryEntity.class.getPackage().getName(),
				Field007CodeEntity.class.getPackage().getName(),
				Field007LabelEntity.class.getPackage().getName(),
				Field008CodeEntity.class.getPackage().getName(),
				FieldTypeEntity.class.getPackage().getName(),
				FileAccessTypeEntity.class.getPackage().getName(),
				FondEntity.class.getPackage().getName(),
				GopayPaymentEntity.class.getPackage().getName(),
				GpwebpayPaymentEntity.class.getPackage().getName(),
				InventoryEntity.class.getPackage().getName(),
				IssueEntity.class.getPackage().getName(),
				DepartmentEntity.class.getPackage().getName(),
				TransactionEntity.class.getPackage().getName(),
				VolumeEntity.class.getPackage().getName(),
				LoanRuleEntity.class.getPackage().getName(),
				LoanEntity.class.getPackage().getName(),
				LoanReminderEntity.class.getPackage().getName(),
				LocationEntity.class.getPackage().getName(),
				LocalizationEntity.class.getPackage().getName(),
				MatchEntity.class.getPackage().getName(),
				MenuItemEntity.class.getPackage().getName(),
				MessageEntity.class.getPackage().getName(),
				MvsEntity.class.getPackage().getName(),
				ObalkyknihEntity.class.getPackage().getName(),
				ParentableDirectoryEntity.class.getPackage().getName(),
				PhraseEntity.class.getPackage().getName(),
				ReaderCategoryDepartmentRelationEntity.class.getPackage().getName(),
				ReaderCategoryEntity.class.getPackage().getName(),
				RecordCollectionCategory.class.getPackage().getName(),
				RecordCollectionEntity.class.getPackage().getName(),
				RecordCollectionItemEntity.class.getPackage().getName(),
				ReaderDepartmentRelationEntity.class.getPackage().getName(),
				RecordHoldingEntity.class.getPackage().getName(),
				RecordEntity.class.getPackage().getName(),
				RecordExportFilterEntity.class.getPackage().getName(),
				RecordFieldEntity.class.getPackage().getName(),
				RecordOperationEntity.class.getPackage().getName(),
				RecordOperationTypeEntity.class.getPackage().getName(),
				RecordDemandEntity.class.getPackage().getName(),
				RootCustomDirectoryEntity.class.getPackage().getName(),
				SdiRequestEntity.class.getPackage().getName(),
				ThematicGroupEntity.class.getPackage().getName(),
				ThreadParticipantEntity.class.getPackage().getName(),
				TenderEntity.class.getPackage().getName(),
				TransferredBatchEntity.class.getPackage().getName(),
				UserDepartmentRelationEntity.class.getPackage().getName(),
				UserPermissionEntity.class.getPackage().getName(),
				UserPreferenceEntity.class.getPackage().getName(),
				UserServicePropertyEntity.class.getPackage().getName(),
				UserRecordCollectionEntity.class.getPackage().getName(),
				UserRelationEntity.class.getPackage().getName(),
				ViewableFieldEntity.class.getPackage().getName()
		);
		// The adapter declares Hibernate as the JPA provider, so the Hibernate-specific keys put
		// into jpaProps below are understood.
		HibernateJpaVendorAdapter vendorAdapter = new HibernateJpaVendorAdapter();
		em.setJpaVendorAdapter(vendorAdapter);
		// Collects the provider settings; all of them are handed over at once by setJpaPropertyMap
		// at the end.
		Map<String, Object> jpaProps = new HashMap<>();

		// A JDBC connection is taken only when a statement first needs one and is returned after
		// the transaction ends, so a transaction that never touches the database holds no
		// connection.
		jpaProps.put(AvailableSettings.CONNECTION_HANDLING,
				PhysicalConnectionHandlingMode.DELAYED_ACQUISITION_AND_RELEASE_AFTER_TRANSACTION);
		// With this value Hibernate neither creates, updates nor checks the schema at startup, so
		// the tables must already match the mappings.
		jpaProps.put(AvailableSettings.HBM2DDL_AUTO, HBM2DDL_NONE);
		// The dialect comes from DatabaseProperties rather than being fixed here, so the SQL
		// Hibernate generates follows whichever database those properties describe.
		jpaProps.put("hibernate.dialect", databaseProperties.getHibernateDialect());

		// SQL statements are not printed to standard output; the format setting below only matters
		// when printing is on.
		jpaProps.put("hibernate.show_sql", "false");
		jpaProps.put("hibernate.format_sql", "false");

		// Use database time zone for fields mapped as datetime
		// JDBC TIMESTAMP type is translated to java.time.LocalDateTime and it does not have a timezone.
		// So database time zone set using this property should be set according database server has.
		jpaProps.put(AvailableSettings.JDBC_TIME_ZONE, databaseColumnsTimeZoneProvider.get());

		// Use translation from Instant to datetime preserving its millis tail
		jpaProps.put(AvailableSettings.PREFERRED_INSTANT_JDBC_TYPE, java.sql.Types.TIMESTAMP);

		// The JDBC type for UUID attributes also comes from DatabaseProperties, so it can be
		// matched to how the target database stores UUID columns.
		jpaProps.put(AvailableSettings.PREFERRED_UUID_JDBC_TYPE, databaseProperties.getHibernatePreferredUuidType());

		// Hibernate calls this provider during bootstrap; the lambda returns a one-element
		// immutable list, so MetadataExtractorIntegrator.INSTANCE is the only integrator added and
		// receives Hibernate's metadata as the factory is built.
		jpaProps.put("hibernate.integrator_provider", (IntegratorProvider)() -> List.of(MetadataExtractorIntegrator.INSTANCE));

		// Lets Hibernate take the objects it manages, such as attribute converters, from the
		// Spring bean factory, so those objects can have Spring dependencies injected.
		final SpringBeanContainer beanContainer = new SpringBeanContainer(beanFactory);

		jpaProps.put(AvailableSettings.BEAN_CONTAINER, beanContainer);

		// The map must be complete at this point; entries added after Spring initialises the
		// factory bean would not reach Hibernate.
		em.setJpaPropertyMap(jpaProps);
		return em;
	}

	@Bean
	public PlatformTransactionManager transactionManager() {
		JpaTransactionManager bean = new JpaTransactionManager();
		// getObject() is the EntityManagerFactory built by the same singleton factory bean, so
		// transactions and repositories share one persistence context per transaction.
		bean.setEntityManagerFactory(entityManagerFactory().getObject());
		return bean;
	}

	/**
	 * Built on the single transaction manager above, so templates from this factory join the same
	 * transactions as the repositories.
	 */
	@Bean
	public TransactionTemplateFactory defaultTransactionTemplateFactory() {
		// The factory is built by ofDefaultPropagationNotReadonly on the transaction manager.
		return TransactionTemplateFactory.ofDefaultPropagationNotReadonly(transactionManager());
	}

	/**
	 * Derived from the default template factory, so it shares the same transaction manager and
	 * adds only the read-only setting.
	 */
	@Bean
	public TransactionTemplateFactory readonlyTransactionTemplateFactory() {
		// This call returns the existing default singleton bean rather than creating a second
		// factory, and withReadonly is applied to that bean.
		return defaultTransactionTemplateFactory().withReadonly();
	}

	/**
	 * The warning is suppressed because the shared EntityManager created below must stay open for
	 * as long as the repository factory lives; Spring's shared proxy does not allow close() to be
	 * called on it.
	 */
	@Bean
	@SuppressWarnings("squid:S2095")
	public RepositoryFactorySupport jpaRepositoryFactory() {
		// The shared proxy hands each call to the EntityManager bound to the current thread's
		// transaction, so one instance can serve every repository. requireNonNull turns a missing
		// factory into an immediate NullPointerException here rather than a failure at the first
		// query.
		EntityManager entityManager = SharedEntityManagerCreator.createSharedEntityManager(Objects.requireNonNull(entityManagerFactory().getObject()));
		RepositoryFactorySupport jpaRepositoryFactory = new JpaRepositoryFactory(entityManager);
		// Gives the repository factory access to Spring beans, which it needs when it assembles
		// repositories from their interfaces.
		jpaRepositoryFactory.setBeanFactory(applicationContext);
		return jpaRepositoryFactory;
	}

}
