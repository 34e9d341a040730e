package cz.sollania.portaro.user.edit.command;

/**
 * Jak se seznam vlastnosti uzivatele u sluzeb pouzije na puvodni vlastnosti.
 */
public enum UserServicePropertiesEditationMode {

    /**
     * Puvodni vlastnosti se cele nahradi.
     */
    OVERWRITE_ALL,

    /**
     * Puvodni vlastnosti sluzeb ze seznamu se nahradi vlastnostmi ze seznamu; vlastnosti ostatnich
     * sluzeb zustanou.
     */
    OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SERVICE
}
