/*
 * A Z-server definition: id, name, whether it serves authority records, and the fonds it accepts.
 */
package cz.sollania.portaro.search.z;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;

public class ZServer extends BasicNamedLabeledIdentified<Integer> {

	@Getter
	private final boolean forAuthority;

	@Getter
	@NonNull
	private final List<Fond> acceptableFonds;

	public ZServer(@NonNull Integer id, String name, boolean forAuthority, @NonNull List<Fond> acceptableFonds) {
		super(id, name);
		this.forAuthority = forAuthority;
		this.acceptableFonds = acceptableFonds;
	}

	/**
	 * Builds the display text by passing the name along with the table name, column name and this
	 * id.
	 */
	public Text getText() {
		return Texts.ofColumnMessageCodedOrNative(getName(), "DEF_ZSERVER", "POPIS", getId());
	}

	@Override
	public String toString() {
		// Example: id 7 named Main prints as "7 (Main)".
		return String.format("%s (%s)", getId(), getName());
	}
}
