/*
 * Fills named placeholders in a template string, each wrapped in prefix and suffix, which default
 * to single curly braces. Calling withParameter on the template starts a Builder that collects
 * name-to-value pairs. build then substitutes them. The @With methods return copies with other
 * delimiters, and a Builder reads whichever template instance created it.
 */
package cz.sollania.portaro.commons.web;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.With;

@RequiredArgsConstructor
@AllArgsConstructor
public class PlaceholderTemplate {

    public static final String SINGLE_CURLY_BRACKET_START = "{";
    public static final String SINGLE_CURLY_BRACKET_END = "}";

    @Getter
    @NonNull
    private final String template;
    @With
    @NonNull
    private String prefix = SINGLE_CURLY_BRACKET_START;
    @With
    @NonNull
    private String suffix = SINGLE_CURLY_BRACKET_END;

    /**
     * Each call on the template starts a new Builder, so further parameters must be chained on the
     * returned Builder.
     */
    public Builder withParameter(final String name, final Object value) {
        return new Builder(this).withParameter(name, value);
    }

    @RequiredArgsConstructor
    public static class Builder {

        @NonNull
        private final PlaceholderTemplate template;
        @NonNull
        private final Map<String, Object> parameterValues = new HashMap<>();

        public Builder withParameter(final String name, final Object value) {
            // Adding the same name twice keeps the last value.
            this.parameterValues.put(name, value);
            return this;
        }

        public String build() {
            String build = this.template.template;
            for (final var entry : parameterValues.entrySet()) {
                // Replaces every literal occurrence, with no regex. For example, "/item/{id}" with
                // id=5 gives "/item/5". String.valueOf turns a null value into "null", and
                // placeholders with no parameter stay in the text unchanged.
                build = build.replace(this.template.prefix + entry.getKey() + this.template.suffix, String.valueOf(entry.getValue()));
            }
            return build;
        }

    }

}
