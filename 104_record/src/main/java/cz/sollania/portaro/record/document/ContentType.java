/*
 * Content types form a two-level hierarchy in which each constant names its parent, and is()
 * answers whether one type falls under another.
 */
package cz.sollania.portaro.record.document;

import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public enum ContentType {
    TEXT(null),
        BOOK(TEXT),
        PERIODICAL(TEXT),
        ARTICLE(TEXT),
        REPORT(TEXT),
        REVIEW(TEXT),
    MAP(null),
    IMAGE(null),
    AUDIO(null),
        MUSIC(AUDIO),
        SPEECH(AUDIO),
    VIDEO(null),
        MOVIE(VIDEO);

    @Nullable
    private final ContentType superType;

    /**
     * Checks only upward: BOOK.is(TEXT) is true, TEXT.is(BOOK) is false, and MOVIE.is(AUDIO) is
     * false.
     */
    public boolean is(ContentType type) {
        if (this == type) {
            return true;
        }
        if (superType == null) {
            return false;
        }
        return superType.is(type);
    }

    /**
     * valueOf throws IllegalArgumentException for an unknown name or a name with different case.
     */
    public boolean is(String contentTypeName) {
        return is(ContentType.valueOf(contentTypeName));
    }
}
