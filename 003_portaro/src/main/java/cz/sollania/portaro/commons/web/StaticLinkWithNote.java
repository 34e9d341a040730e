/*
 * StaticLink that also carries a localizable note, set once in the constructor and exposed through
 * a generated getter.
 */
package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.localization.Text;

import lombok.Getter;
import lombok.NonNull;

public class StaticLinkWithNote extends StaticLink {

	@Getter
	@NonNull
	private final Text note;


	public StaticLinkWithNote(@NonNull String url, @NonNull Text text, @NonNull Text note) {
		super(url, text);
		this.note = note;
	}

}
