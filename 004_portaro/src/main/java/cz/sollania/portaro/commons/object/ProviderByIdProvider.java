/*
 * Loads an item through a ByIdLoadable, using an id that an id provider supplies anew on each get
 * call. Instances come from of or ofStaticId and are then set up by chainable calls on the same
 * object. withDefaultSupport sends listed ids to a default provider, and
 * returnNullIfNotFoundException turns the loader's not-found exceptions into null. optionally
 * builds on get and maps those not-found cases to an empty Optional.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.Optional;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.dao.EmptyResultDataAccessException;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ProviderByIdProvider<E, ID> implements Provider<E> {

	@NonNull
	private final ByIdLoadable<E, ID> itemByIdLoader;
	@NonNull
	private final Provider<ID> idProvider;
	private Provider<E> defaultItemProvider;
	private Set<ID> idsForFallbackingToDefault;
	private boolean returnNullIfNotFoundException;

	public static <E, ID> ProviderByIdProvider<E, ID> ofStaticId(final ByIdLoadable<E, ID> itemByIdLoader, final ID id) {
		return ProviderByIdProvider.of(itemByIdLoader, StaticProvider.of(id));
	}

	public static <E, ID> ProviderByIdProvider<E, ID> of(final ByIdLoadable<E, ID> itemByIdLoader, final Provider<ID> idProvider) {
		return new ProviderByIdProvider<>(itemByIdLoader, idProvider);
	}

	/**
	 * Replaces any earlier default setup; Set.of throws on duplicate or null ids, so each id must
	 * be passed once.
	 */
	public ProviderByIdProvider<E, ID> withDefaultSupport(final Provider<E> defaultItemProvider, final ID... idsForFallbackingToDefault) {
		this.defaultItemProvider = defaultItemProvider;
		this.idsForFallbackingToDefault = Set.of(idsForFallbackingToDefault);
		return this;
	}

	public ProviderByIdProvider<E, ID> returnNullIfNotFoundException() {
		this.returnNullIfNotFoundException = true;
		return this;
	}

	@Override
	public Provider<Optional<E>> optionally() {
		return () -> {
			// In null mode get already swallows not-found errors, so a null result becomes empty;
			// otherwise the same two exception types are caught here instead.
			if (this.returnNullIfNotFoundException) {
				return Optional.ofNullable(get());
			} else {
				try {
					return Optional.of(get());
				} catch (final EmptyResultDataAccessException | ItemNotFoundException e) {
					return Optional.empty();
				}
			}
		};
	}

	@Override
	public E get() {
		final ID itemId = idProvider.get();
		// The fallback check runs before loading, so a listed id never reaches the loader; it is
		// skipped until withDefaultSupport has set a default provider.
		if (defaultItemProvider != null && idsForFallbackingToDefault.contains(itemId)) {
			return defaultItemProvider.get();
		}
		try {
			return itemByIdLoader.getById(itemId);
		} catch (final EmptyResultDataAccessException | ItemNotFoundException e) {
			// Only the two not-found exception types are handled here; other loader failures
			// propagate unchanged.
			if (this.returnNullIfNotFoundException) {
				return null;
			} else {
				throw e;
			}
		}
	}

}
