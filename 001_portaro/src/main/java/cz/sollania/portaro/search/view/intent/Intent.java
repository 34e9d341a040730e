/*
 * Contract for intents, which expose only a string type identifier.
 */
package cz.sollania.portaro.search.view.intent;

public interface Intent {

	String getType();

}
