/*
 * Text datatype tagged with a language name; two shared instances cover velocity and markdown, and
 * other languages need their own instance.
 */
package cz.sollania.portaro.datatype.structured;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Text v danem jazyce (sablona velocity, markdown).
 */
public record CodeTextStructuredDatatype(@NonNull String language) implements TextStructuredDatatype {

    private static final CodeTextStructuredDatatype VELOCITY = new CodeTextStructuredDatatype("velocity");
    private static final CodeTextStructuredDatatype MARKDOWN = new CodeTextStructuredDatatype("markdown");

    public static CodeTextStructuredDatatype unrestrictedVelocity() {
        return VELOCITY;
    }

    public static CodeTextStructuredDatatype unrestrictedMarkdown() {
        return MARKDOWN;
    }

    /**
     * Code text offers no suggestions, so this always answers null; the remaining text
     * restrictions keep the interface defaults of null.
     */
    @Override
    public @Nullable String autocompleteDataUrl() {
        return null;
    }
}
