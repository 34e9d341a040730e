/*
 * Record wrapping one non-null Text, exposed through Labeled's getText.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;

public record SimpleLabeled(@NonNull Text text) implements Labeled {

	@Override
	public Text getText() {
		return text();
	}
}
