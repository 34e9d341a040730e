/*
 * Classifies fonds as document or authority, either by fixed numeric id ranges or by a loaded
 * Fond's flag, and maps kind strings onto those checks.
 */
package cz.sollania.portaro.record.fond;

/**
 * Magic numbers to figure out types of records and stuff.
 * 
 */
public class FondResolver {

	/**
	 * Document ids run from 1 to 29 and authority ids from 31 to 99, so for example 21 counts as a
	 * document fond.
	 */
	public static boolean isDocumentFond(int fondId) {
		return fondId > 0 && fondId < 30;
	}

	public static boolean isAuthorityFond(int fondId) {
		return fondId > 30 && fondId <= 99;
	}

	public static boolean isFond(int number) {
		return isDocumentFond(number) || isAuthorityFond(number);
	}

	public static boolean isDocumentFond(Fond fond) {
		return fond.isOfDocument();
	}

	public static boolean isAuthorityFond(Fond fond) {
		return fond.isOfAuthority();
	}

	public static boolean isOfKind(Fond fond, String kind) {
		return switch(kind) {
			case "document" -> isDocumentFond(fond);
			case "authority" -> isAuthorityFond(fond);
			// Only "document" and "authority" are accepted; any other kind throws.
			default -> throw new IllegalStateException("Record kind %s is not supported".formatted(kind));
		};
	}
}
