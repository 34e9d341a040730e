package cz.sollania.portaro.commons.localization;

/**
 * Text that also gives a string to use when no translator is available.
 */
public interface NoTranslatorSupportingText extends Text {
	public String getNoTranslatorFallback();
}
