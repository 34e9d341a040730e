package cz.sollania.portaro.logging;

import cz.sollania.portaro.commons.object.Identified;

import org.jspecify.annotations.Nullable;

/**
 * Logger (identified by its name) whose level can be read and changed at runtime.
 */
public interface Levelable extends Identified<String> {

    /**
     * Effective level name (e.g. INFO, DEBUG).
     */
    String getLevel();

    /**
     * Sets the level by its name; an unknown name sets DEBUG, null makes the logger inherit its
     * parent's level.
     */
    void setLevel(@Nullable String level);
}
