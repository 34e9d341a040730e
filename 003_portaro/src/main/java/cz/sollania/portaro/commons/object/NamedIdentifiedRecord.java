package cz.sollania.portaro.commons.object;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Lets a record's name() component satisfy Named.getName() and be serialized as "name".
 */
public interface NamedIdentifiedRecord<ID> extends NamedIdentified<ID>, IdentifiedRecord<ID> {

	@JsonProperty String name();

	/**
	 * <strong>Quasi-Jméno objektu.</strong> Nemusí být jednoznačné.
	 * Primárně sloužit může k orientaci lidiček v objektech.
	 */
	@Override
	default String getName() {
		return name();
	}
}
