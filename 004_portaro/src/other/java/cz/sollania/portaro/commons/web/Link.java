/*
 * Contract for a link that has a URL and a display text.
 */
package cz.sollania.portaro.commons.web;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;

public interface Link {

    String getUrl();

    Text getText();

    @JsonIgnore
    default boolean isWithBase() {
        // The check is case-sensitive, so a URL starting with "HTTP:" is not treated as having a
        // base.
        return getUrl().startsWith("http:")
            || getUrl().startsWith("https:");
    }

    @JsonIgnore
    default String getWithBase(final String serverUrl) {
        // Concatenates the two as they are, with no slash added or removed between them.
        return serverUrl + this.getUrl();
    }

}
