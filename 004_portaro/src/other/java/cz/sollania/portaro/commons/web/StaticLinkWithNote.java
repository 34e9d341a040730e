/*
 * Adds a required localized note, exposed through a getter, to a static link made of a URL and
 * text.
 */
package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.localization.Text;

import lombok.Getter;
import lombok.NonNull;

public class StaticLinkWithNote extends StaticLink {
    @NonNull
    @Getter
    private final Text note;

    public StaticLinkWithNote(String url, Text text, Text note) {
        super(url, text);
        this.note = note;
    }
}
