/*
 * Lets a record act as LabeledIdentified by routing getId and getText to its id and text
 * components, both of which Jackson exposes.
 */
package cz.sollania.portaro.commons.object;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;

import org.springframework.lang.NonNull;

public interface LabeledIdentifiedRecord<ID> extends LabeledIdentified<ID> {

	@JsonProperty
	ID id();

	@Override
	default ID getId() {
		return id();
	}

	@JsonProperty
	@NonNull
	Text text();

	@Override
	default Text getText() {
		return text();
	}

}
