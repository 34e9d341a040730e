/*
 * Link with a fixed URL and a replaceable text. When no text is given, the text is the URL itself,
 * wrapped by Texts.ofNative. Equality and hashCode use the url only.
 */
package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor
public class StaticLink implements Link {

    @NonNull
    private final String url;
    @NonNull
    private Text text;

    public StaticLink(final String url) {
        this(url, Texts.ofNative(url));
    }

    /**
     * Produces the same result as the one-argument constructor.
     */
    public static StaticLink ofWithoutBase(final String path) {
        return new StaticLink(path, Texts.ofNative(path));
    }

    public StaticLink withText(final Text text) {
        // Mutates this instance instead of copying it, so every holder of the same link sees the
        // new text.
        this.text = text;
        return this;
    }

    @Override
    public boolean equals(final Object o){
        if (this == o) {
            return true;
        }
        if (o instanceof StaticLink link) {
            // Text is ignored, and an ImagedLink with the same url equals a StaticLink.
            return url.equals(link.url);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

}
