/*
 * Intent wrapping a non-null Link, whose type() returns the constant "go-to" for Jackson
 * serialization.
 */
package cz.sollania.portaro.intent;

import cz.sollania.portaro.commons.web.Link;

import lombok.NonNull;

public record GoToIntent(@NonNull Link link) implements Intent {
    private static final String TYPE = "go-to";

    @Override
    @NonNull
    public String type() {
        return TYPE;
    }

    @NonNull
    public Link link() {
        return link;
    }
}
