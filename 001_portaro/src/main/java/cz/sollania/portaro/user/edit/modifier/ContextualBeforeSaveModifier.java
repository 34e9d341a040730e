package cz.sollania.portaro.user.edit.modifier;

import cz.sollania.portaro.user.User;

import lombok.NonNull;

/**
 * Adjusts an edited user just before he is saved (e.g. sets the reader category the rules choose).
 */
public interface ContextualBeforeSaveModifier<CTX> {

    void modify(@NonNull User user, @NonNull CTX ctx);
}
