package cz.sollania.portaro.loan.ill;

import java.util.Map;

/**
 * Whether and where the sigla is put into the name of a library.
 */
public enum LibraryNameSiglaInsertionMode {

    NONE,
    PREPEND,
    APPEND;

    /**
     * Setting value to mode.
     */
    public static final Map<String, LibraryNameSiglaInsertionMode> INI_CONVERSION_TABLE = Map.of(
            "none", NONE,
            "prepend", PREPEND,
            "append", APPEND
    );
}
