/*
 * Derives the label from getName through Texts.ofNativeOrEmpty, so implementers only supply a
 * name.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

public interface NamedLabeledIdentified<ID> extends LabeledIdentified<ID>, NamedIdentified<ID>{

	@Override
	default Text getText() {
		return Texts.ofNativeOrEmpty(getName());
	}

}
