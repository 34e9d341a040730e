/*
 * Wraps an existing labeled identified object with an enabled flag; id and text reads go straight
 * to the wrapped object.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;
import lombok.Value;

@Value
public class EnablableLabeledIdentified<ID> implements LabeledIdentified<ID>, Enablable {

	@NonNull
	LabeledIdentified<ID> labeledIdentified;

	boolean enabled;

	@Override
	public ID getId() {
		return labeledIdentified.getId();
	}

	@Override
	public Text getText() {
		return labeledIdentified.getText();
	}

}
