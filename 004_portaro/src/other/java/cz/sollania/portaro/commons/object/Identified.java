/*
 * Exposes an object's identifier and keeps its property name as a constant.
 */
package cz.sollania.portaro.commons.object;

public interface Identified<ID> {

	String PROPERTY_ID = Fields.id;

	ID getId();



	final class Fields {
		public static final String id = "id";
	}



}
