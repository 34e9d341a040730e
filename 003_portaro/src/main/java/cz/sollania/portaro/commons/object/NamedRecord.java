package cz.sollania.portaro.commons.object;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.springframework.lang.NonNull;

/**
 * Record form of Named: implementors expose name() and serialization uses that accessor.
 */
public interface NamedRecord extends Named {

	/**
	 * <strong>Quasi-Jméno objektu.</strong> Nemusí být jednoznačné.
	 * Primárně sloužit může k orientaci lidiček v objektech.
	 */
	@NonNull
	@JsonProperty String name();

	/**
	 * Kept only for the Named contract; record callers should use name() directly.
	 */
	@Override
	@Deprecated
	default String getName() {
		return name();
	}
}
