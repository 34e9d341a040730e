package cz.sollania.portaro.user.edit.command;

/**
 * Jak se seznam udaju s puvodem (zdrojem) pouzije na puvodni seznam uzivatele.
 */
public enum SourcedEditableListMode {

    /**
     * Puvodni seznam se cely nahradi.
     */
    OVERWRITE_ALL,

    /**
     * Udaj se stejnou hodnotou se prepise, ostatni se pripoji; nic se neodebere.
     */
    OVERWRITE_DUPLICATE_VALUES_OR_APPEND,

    /**
     * Puvodni udaje ze stejneho zdroje, ktere v seznamu nejsou, se odeberou; udaj se stejnou
     * hodnotou se prepise (prevezme zdroj seznamu), ostatni se pripoji. Udaje z jinych zdroju zustanou.
     */
    OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE
}
