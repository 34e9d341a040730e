package cz.sollania.portaro.user.edit.command;

/**
 * Jak se editovany seznam oddeleni pouzije na uzivatele: prepsat cely, nebo pridat chybejici.
 */
public enum DepartmentEditationMode {
    OVERWRITE_ALL,
    MERGE_DUPLICATES_OR_APPEND,
    ;
}
