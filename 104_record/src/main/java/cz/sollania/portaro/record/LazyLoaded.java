/*
 * Marks an object that reports whether its content has been loaded.
 */
package cz.sollania.portaro.record;

public interface LazyLoaded
{

	boolean isLoaded();
	
}
