package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;

/**
 * Saver which switches between memory source (first) and persistent source (second)
 *
 * @param <MODEL>    saved object type
 */
public class SwitchableDataSourceSaver<MODEL> implements Saver<MODEL, MODEL>, SwitchableDataSource {

    /**
     * Source to save to in case that persistent source cannot be switched to be used
     */
    @NonNull
    private final Saver<MODEL, MODEL> inMemorySaver;

    /**
     * Persistent source to switch to
     */
    @NonNull
    private final Saver<MODEL, MODEL> persistentSaver;

    /**
     * Provider of persistent source switch condition
     */
    @NonNull
    private final Provider<Boolean> switchConditionProvider;

    /**
     * Currently selected source
     */
    @NonNull
    private Saver<MODEL, MODEL> selectedSaver;

    public SwitchableDataSourceSaver(@NonNull Saver<MODEL, MODEL> inMemorySaver, @NonNull Saver<MODEL, MODEL> persistentSaver,
                                     @NonNull Provider<Boolean> switchConditionProvider) {
        this.inMemorySaver = inMemorySaver;
        this.persistentSaver = persistentSaver;
        this.switchConditionProvider = switchConditionProvider;
        // Every instance starts in memory, and saves stay there until a successful switch.
        this.selectedSaver = this.inMemorySaver;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public MODEL save(@NonNull MODEL object) {
        // Uses whichever saver is currently selected, so results depend on whether a switch has
        // already happened.
        return this.selectedSaver.save(object);
    }

    /**
     * Resolves condition using {@link SwitchableDataSourceSaver#switchConditionProvider}
     * @return boolean
     */
    @Override
    public boolean canBeSwitched() {
        // Unboxing the provider result throws a NullPointerException if the provider returns null.
        return this.switchConditionProvider.get();
    }

    /**
     * Case true: set {@link SwitchableDataSourceSaver#selectedSaver} to {@link SwitchableDataSourceSaver#persistentSaver}
     * Case false: do nothing
     */
    @Override
    public void switchToPermanentDataSource() {
        // If the condition is false the in-memory saver stays selected. The switch is one-way and
        // can be retried later.
        if (!this.canBeSwitched()) {
            return;
        }

        this.selectedSaver = this.persistentSaver;
    }
}
