/*
 * Holds the seven translated texts written into one language's pass.strings, one for each key used
 * on the card.
 */
package cz.sollania.portaro.ext.wallet;

import lombok.NonNull;

public record CardLocalisation (
		@NonNull
		String logoText,
		@NonNull
		String description,
		@NonNull
		String registrationDate,
		@NonNull
		String expirationDate,
		@NonNull
		String category,
		@NonNull
		String member,
		@NonNull
		String barcode
) {
	/**
	 * Fixed English texts used when no English translation could be built.
	 */
	public static CardLocalisation createDefault() {
		return new CardLocalisation(
				"Verbis",
				"Verbis reader card",
				"Registration date",
				"Expiration date",
				"Category",
				"Member",
				"Barcode"
		);
	}
}
