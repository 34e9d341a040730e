/*
 * Per-department card options; the three colour strings are parsed by Color.decode when the card
 * is built, so they take forms such as "#336699".
 */
package cz.sollania.portaro.ext.wallet;

import lombok.NonNull;

public record CardSettings(
		@NonNull
		Boolean enabled,
		@NonNull
		Boolean logoEnabled,
		@NonNull
		Boolean backgroundImageEnabled,
		@NonNull
		String backgroundColor,
		@NonNull
		String textColor,
		@NonNull
		String labelColor
) {}
