/*
 * Renders a link as an HTML anchor whose label is the link's own Text, localized with the same
 * translator, context and locale.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.web.Link;

import java.util.Locale;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(staticName = "create")
@EqualsAndHashCode
public class LinkText implements Text {
	@NonNull
	private final Link link;
	@Override
	public String toString() {
		return "LinkText %s".formatted(link);
	}
	@Override
	public boolean isEmpty() {
		return false;
	}
	@Override
	public <CTX> Optional<String> tryLocalize(Translator<CTX> translator, CTX ctx, Locale locale) {
		Optional<String> linkText = link.getText().tryLocalize(translator, ctx, locale);
		// An untranslated label makes the whole link empty, rather than producing an anchor with
		// no text.
		if (linkText.isEmpty())
			return Optional.empty();
		var html = "<a href=\"%s\">%s</a>".formatted(link.getUrl(), linkText.get());
		return Optional.of(html);
	}
}
