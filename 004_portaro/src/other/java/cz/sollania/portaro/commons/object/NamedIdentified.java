/*
 * An identified object with a name, with the name property key as a constant.
 */
package cz.sollania.portaro.commons.object;

public interface NamedIdentified<ID> extends Identified<ID> {

	String PROPERTY_NAME = Fields.name;

	String getName();



	final class Fields {
		public static final String name = "name";
	}



}
