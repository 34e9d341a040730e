/*
 * Fluent builder of codebooks. providedBy or providedByJpa opens a ProvidedCodebookLoaderBuilder.
 * staticCached and fallbackWhenNotFoundById only record settings on it, and build() assembles the
 * codebook from them. converted builds the current codebook at once and hands it as the source to
 * a ConvertableCacheableCodebookLoaderBuilder. Caching and fallback chosen before converted
 * therefore apply to the unconverted values. The inner builder is non-static, so it uses the outer
 * builder's cache services.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.StaticCacheFactory;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.AllValuesProvidedCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.FallbackingCodebook;

import jakarta.persistence.EntityManager;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.cache.CacheManager;
import org.springframework.core.convert.converter.Converter;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

/**
 * Builds a codebook: first the source of all values (a loader or a JPA entity table), then
 * optionally a conversion, static caching and a fallback for unknown ids.
 */
@RequiredArgsConstructor
public class CodebookLoaderBuilder {

	@NonNull private final EntityManager entityManager;
	@NonNull private final StaticCacheFactory staticCacheFactory;
	@NonNull private final CacheService cacheService;
	@NonNull private final CacheManager cacheManager;

	public <E extends Identified<ID>, ID> ProvidedCodebookLoaderBuilder<E, ID> providedBy(@NonNull AllValuesProvider<E> allValuesProvider) {
		return new ProvidedCodebookLoaderBuilder<>(allValuesProvider);
	}

	/**
	 * All rows of the entity table, ordered ascending by the given properties (none = unordered).
	 */
	public <E extends Identified<ID>, ID> ProvidedCodebookLoaderBuilder<E, ID> providedByJpa(@NonNull Class<E> entityClass, @NonNull String... sortProperties) {
		// A new repository is made for each codebook, sharing the injected entity manager.
		SimpleJpaRepository<E, ID> repository = new SimpleJpaRepository<>(entityClass, entityManager);
		// Sort.by sorts ascending. For example, providedByJpa(X.class, "name") reads the rows
		// ordered by name.
		Sort sort = sortProperties.length == 0 ? Sort.unsorted() : Sort.by(sortProperties);
		// findAll runs on every getAll of the provider, so without staticCached each read queries
		// the database.
		return providedBy(() -> repository.findAll(sort));
	}

	@RequiredArgsConstructor
	public class ProvidedCodebookLoaderBuilder<E extends Identified<ID>, ID> {

		@NonNull private final AllValuesProvider<E> allValuesProvider;
		/**
		 * Stays null unless staticCached is called, and then build makes an uncached codebook.
		 */
		@Nullable private String staticCacheName;
		@Nullable private Function<@NonNull ID, @NonNull E> fallbacker;

		public <NEXT extends Identified<ID>> ConvertableCacheableCodebookLoaderBuilder<NEXT, E, ID> converted(@NonNull Converter<List<? extends E>, List<NEXT>> converter) {
			// build() runs here. Settings made on this builder after converted do not reach the
			// codebook already handed on.
			return new ConvertableCacheableCodebookLoaderBuilder<>(staticCacheFactory, cacheService, cacheManager, build(), converter);
		}

		public <NEXT extends Identified<ID>> ConvertableCacheableCodebookLoaderBuilder<NEXT, E, ID> convertedEachBy(@NonNull Converter<E, NEXT> converter) {
			// Adapts a per-element converter to the list form, keeping element order.
			return converted(list -> list.stream().<NEXT>map(converter::convert).toList());
		}

		/**
		 * Calling it again replaces the name; a built codebook is cleaned by one cache name only.
		 */
		public ProvidedCodebookLoaderBuilder<E, ID> staticCached(@NonNull String modelsCacheName) {
			this.staticCacheName = modelsCacheName;
			return this;
		}

		/**
		 * Unknown ids (on getById and findById) give the value made by fallbacker instead of failing.
		 */
		public ProvidedCodebookLoaderBuilder<E, ID> fallbackWhenNotFoundById(@NonNull Function<@NonNull ID, @NonNull E> fallbacker) {
			this.fallbacker = fallbacker;
			return this;
		}

		public Codebook<E, ID> build() {
			// With a name, the provider is wrapped by CachedCodebookAllValuesLoaderWrapFactory
			// with that single name as its cleaning trigger.
			Codebook<E, ID> codebook = staticCacheName == null
					? AllValuesProvidedCodebook.ofIdentified(allValuesProvider)
					: new CachedCodebookAllValuesLoaderWrapFactory<E, ID>(cacheService, staticCacheFactory, Set.of(staticCacheName)).apply(allValuesProvider);
			if (fallbacker != null) {
				// The fallback wraps the plain or cached codebook from above and covers both
				// getById and findById.
				return FallbackingCodebook.of(codebook, fallbacker).fallbackOnGetById().fallbackOnFindById();
			}
			return codebook;
		}
	}
}
