package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Provider;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Loader supporting switching its behaviour
 * based on value provided by {@link SwitchingAllByIdsLoader#primaryEnabledProvider}
 *
 * @param <E> type of loaded objects
 * @param <ID> type of loaded objects identifier
 */
@RequiredArgsConstructor
public class SwitchingAllByIdsLoader<E, ID> implements AllByIdsLoadable<E, ID> {

    /**
     * Provider of switch value
     */
    @NonNull
    private final Provider<@NonNull Boolean> primaryEnabledProvider;

    /**
     * Primary loader
     */
    @NonNull
    private final AllByIdsLoadable<E, ID> primary;

    /**
     * Secondary loader used when {@code primaryEnabledProvider} returns false
     */
    @NonNull
    private final AllByIdsLoadable<E, ID> secondary;

    /**
     * {@inheritDoc}
     *
     * @see AllByIdsLoadable#getAllByIds(List)
     */
    @Override
    public List<E> getAllByIds(@NonNull List<ID> ids) {
        // The condition is evaluated on every call, so the chosen loader can change between calls.
        if (this.primaryEnabledProvider.get()) {
            return this.primary.getAllByIds(ids);
        } else {
            return this.secondary.getAllByIds(ids);
        }
    }
}
