package cz.sollania.portaro.commons.localization;

import java.util.Locale;
import java.util.Optional;

/**
 * Resolves a message code without a context, empty when untranslated.
 */
public interface NoContextTranslator {
	Optional<String> getMessage(String code,
						 Object[] args, Locale locale);

}
