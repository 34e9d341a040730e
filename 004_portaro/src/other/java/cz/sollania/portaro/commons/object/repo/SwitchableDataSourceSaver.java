package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;

/***
 * The purpose of this class is to switch the saver from the inMemorySaver to the persistentSaver.
 * Transition from inMemorySaver to persistentSaver is switched by the switchCondition provided from outside.
 */
public class SwitchableDataSourceSaver<MODEL> implements Saver<MODEL>, SwitchableDataSource {
	
	@NonNull
	private final Saver<MODEL> inMemorySaver;
	@NonNull
	private final Saver<MODEL> persistentSaver;
	@NonNull
	private final Provider<Boolean> switchConditionProvider;
	
	@NonNull
	private Saver<MODEL> selectedSaver;
	
	public SwitchableDataSourceSaver(@NonNull Saver<MODEL> inMemorySaver, @NonNull Saver<MODEL> persistentSaver, @NonNull Provider<Boolean> switchConditionProvider) {
		this.inMemorySaver = inMemorySaver;
		this.persistentSaver = persistentSaver;
		this.switchConditionProvider = switchConditionProvider;
		// Starts in memory; anything saved before the switch never reaches persistentSaver.
		selectedSaver = this.inMemorySaver;
	}
	
	@Override
	public void save(MODEL object) {
		selectedSaver.save(object);
	}
	
	
	@Override
	public boolean canBeSwitched() {
		// Re-evaluated on every call; a null from the provider throws on unboxing.
		return switchConditionProvider.get();
	}
	
	@Override
	public void switchToPermanentDataSource() {
		// Silent no-op while the condition is false; once switched, there is no way back to
		// in-memory.
		if (!canBeSwitched())
			// TODO Log or report
			return;
		
		this.selectedSaver = persistentSaver;
	}
}
