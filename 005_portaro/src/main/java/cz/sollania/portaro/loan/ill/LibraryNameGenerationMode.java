package cz.sollania.portaro.loan.ill;

import java.util.Map;

/**
 * How the name of a library (a party of an interlibrary loan) is made up: from its record only, or
 * from the record with the name of its parent institution.
 */
public enum LibraryNameGenerationMode {

    NAME_ONLY,
    WITH_INSTITUTION;

    /**
     * Setting value to mode.
     */
    public static final Map<String, LibraryNameGenerationMode> INI_CONVERSION_TABLE = Map.of(
            "nameOnly", NAME_ONLY,
            "withInstitution", WITH_INSTITUTION
    );
}
