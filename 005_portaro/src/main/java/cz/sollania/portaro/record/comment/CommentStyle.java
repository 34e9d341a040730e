/*
 * Maps the comment restriction setting to two flags: whether comments are allowed at all, and
 * whether anonymous users may comment too.
 */
package cz.sollania.portaro.record.comment;

import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Who may comment records (setting OPAC_RECORD.CommentRestriction).
 */
@Getter
@RequiredArgsConstructor
public enum CommentStyle {

    /**
     * The flags give no comments for DISABLED, logged-in users only for LOGGED_ONLY, and everyone,
     * anonymous included, for ALL.
     */
    DISABLED(false, false),
    LOGGED_ONLY(true, false),
    ALL(true, true);

    /**
     * Setting value to style.
     */
    public static final Map<String, CommentStyle> CONVERSION_TABLE = Map.of(
            "disabled", DISABLED,
            "loggedOnly", LOGGED_ONLY,
            "all", ALL
    );

    private final boolean enabled;
    private final boolean enabledForAnonyms;
}
