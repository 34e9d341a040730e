/*
 * Wraps a Link as a Text that localizes to an HTML anchor. The href is the link URL, and the body
 * is the link's own text localized with the same translator, context and locale.
 */
package cz.sollania.portaro.commons.localization;

import cz.sollania.portaro.commons.web.Link;

import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

public record LinkText(@NonNull Link link) implements Text {

    public static LinkText create(@NonNull Link link) {
        return new LinkText(link);
    }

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

        // If the link's label cannot be localized, the whole link yields empty rather than an
        // anchor without text.
        if (linkText.isEmpty()) {
            return Optional.empty();
        }

        // For example, URL "/a" and label "Home" give <a href="/a">Home</a>.
        String html = "<a href=\"%s\">%s</a>".formatted(link.getUrl(), linkText.get());
        return Optional.of(html);
    }
}
