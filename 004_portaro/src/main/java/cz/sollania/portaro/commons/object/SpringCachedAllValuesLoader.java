/*
 * Caches the full list from a delegate AllValuesProvider in a Spring Cache under one fixed key.
 * The create factories resolve the cache at construction, so they fail at once if the named cache
 * is absent. createLazy instead looks the cache up on each getAll call. getAll uses the cache's
 * value-loader get, so the delegate runs only when the key is missing.
 */
package cz.sollania.portaro.commons.object;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

@RequiredArgsConstructor
public class SpringCachedAllValuesLoader<E> implements AllValuesProvider<E> {

	@NonNull
	private final AllValuesProvider<E> delegate;

	@NonNull
	private final Provider<@NonNull Cache> cacheProvider;

	public static <E> SpringCachedAllValuesLoader<E> create(@NonNull final AllValuesProvider<E> delegate, @NonNull final Cache cache) {
		return new SpringCachedAllValuesLoader<>(delegate, StaticProvider.of(cache));
	}

	public static <E> SpringCachedAllValuesLoader<E> create(@NonNull final AllValuesProvider<E> delegate, @NonNull final CacheManager cacheManager, @NonNull final String springCacheName) {
		final Cache cache = getCache(cacheManager, springCacheName);
		return create(delegate, cache);
	}

	/**
	 * The lookup repeats on every getAll, so a missing cache surfaces there as a
	 * NullPointerException with the formatted message, not at construction.
	 */
	public static <E> SpringCachedAllValuesLoader<E> createLazy(@NonNull final AllValuesProvider<E> delegate, @NonNull final CacheManager cacheManager, @NonNull final String springCacheName) {
		return new SpringCachedAllValuesLoader<>(delegate, () -> getCache(cacheManager, springCacheName));
	}

	@NonNull
	private static Cache getCache(@NonNull final CacheManager cacheManager, @NonNull final String springCacheName) {
		return Objects.requireNonNull(
				cacheManager.getCache(springCacheName),
				"Spring cache with name '%s' does not exist".formatted(springCacheName)
		);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<E> getAll() {
		// Under the fixed key "all", a hit returns the stored list and a miss calls
		// delegate.getAll and stores its result, so any loader sharing this cache shares that one
		// entry.
		return (List<E>) cacheProvider.get().get("all", delegate::getAll);
	}

}
