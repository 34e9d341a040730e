/*
 * Lets a named record act as labeled: getText returns text(), which wraps name() through
 * Texts.ofNativeOrEmpty.
 */
package cz.sollania.portaro.commons.object;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

public interface NamedLabeledIdentifiedRecord<ID>
		extends NamedLabeledIdentified<ID>, NamedIdentifiedRecord<ID> {

	@JsonProperty
	default Text text() {
		return Texts.ofNativeOrEmpty(name());
	}

	@Override
	default Text getText() {
		return text();
	}
}
