/*
 * Callers check whether switching is allowed, then move to permanent storage.
 */
package cz.sollania.portaro.commons.object.repo;

public interface SwitchableDataSource {
	
	boolean canBeSwitched();
	
	void switchToPermanentDataSource();
	
}
