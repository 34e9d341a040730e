/*
 * Builds the holding and holding-source loaders on top of JPA repositories created from the
 * injected repository factory. Each delegating loader reads entities from its repository and maps
 * the result list element by element into domain objects. The holding loader comes in two layers:
 * an inner one that keeps deleted holdings and a decorator around it that filters them out. Once
 * the application is ready, the filtering loader is registered so that holdings can be converted
 * from UUID ids.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.holding.DelegatingRecordHoldingLoader;
import cz.sollania.portaro.record.holding.DelegatingRecordHoldingSourceLoader;
import cz.sollania.portaro.record.holding.DeletedHoldingsFilteringRecordHoldingLoader;
import cz.sollania.portaro.record.holding.EntityToRecordHoldingConverter;
import cz.sollania.portaro.record.holding.EntityToRecordHoldingSourceConverter;
import cz.sollania.portaro.record.holding.RecordHolding;
import cz.sollania.portaro.record.holding.RecordHoldingEntityLoader;
import cz.sollania.portaro.record.holding.RecordHoldingLoader;
import cz.sollania.portaro.record.holding.RecordHoldingSourceEntityLoader;
import cz.sollania.portaro.record.holding.RecordHoldingSourceLoader;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;

import static lombok.AccessLevel.PRIVATE;

@Configuration
@RequiredArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
public class RecordHoldingConfig {
	@NonNull RepositoryFactorySupport jpaRepositoryFactory;
	@NonNull ConverterRegisterer converterRegisterer;
	/**
	 * The department hierarchy accessor; only the including-deleted holding loader uses it.
	 */
	@NonNull HierarchyLoader<Department> departmentAccessor;
	/**
	 * Used by the entity converter to resolve departments by integer id.
	 */
	@NonNull ByIdLoadable<Department, Integer> departmentLoader;

	@Bean
	public RecordHoldingEntityLoader recordHoldingEntityLoader() {
		// The repository implementation is generated by the factory from the interface, so no
		// hand-written class exists for it.
		return jpaRepositoryFactory.getRepository(RecordHoldingEntityLoader.class);
	}

	@Bean
	public RecordHoldingLoader includingDeletedRecordHoldingLoader() {
		// The single-entity converter is wrapped so that a whole result list is converted at once.
		var entitiesToRecordHoldingConverter =
				new ListToModifiedListConverter<>(
						new EntityToRecordHoldingConverter(departmentLoader));

		// Because the class is a proxied @Configuration, calling recordHoldingEntityLoader() here
		// returns the container's singleton rather than a new repository.
		return new DelegatingRecordHoldingLoader(
				recordHoldingEntityLoader(),
				entitiesToRecordHoldingConverter,
				departmentAccessor);
	}

	@Bean
	public RecordHoldingLoader recordHoldingLoader() {
		// The registered and default holding loader is this filtering decorator, not the inner
		// loader that keeps deleted holdings.
		return new DeletedHoldingsFilteringRecordHoldingLoader(
				includingDeletedRecordHoldingLoader());
	}

	@Bean
	public RecordHoldingSourceEntityLoader recordHoldingSourceEntityLoader() {
		return jpaRepositoryFactory.getRepository(RecordHoldingSourceEntityLoader.class);
	}

	@Bean
	public RecordHoldingSourceLoader recordHoldingSourceLoader() {
		var entitiesToRecordHoldingSourceConverter =
				new ListToModifiedListConverter<>(
						new EntityToRecordHoldingSourceConverter());

		// Unlike the holding loader, the source loader has no department lookup and no
		// deleted-filtering layer.
		return new DelegatingRecordHoldingSourceLoader(
				recordHoldingSourceEntityLoader(),
				entitiesToRecordHoldingSourceConverter);
	}

	/**
	 * ApplicationReadyEvent fires only after the context has fully started, so every bean used
	 * here already exists; this method runs once at that point.
	 */
	@EventListener(ApplicationReadyEvent.class)
	public void registerConverters() {
		// The loader is fetched through the proxied bean method, so the registered instance is the
		// shared filtering singleton.
		converterRegisterer.registerForUuidId(RecordHolding.class, recordHoldingLoader());
	}
}
