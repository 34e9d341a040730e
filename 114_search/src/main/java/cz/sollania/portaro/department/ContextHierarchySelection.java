package cz.sollania.portaro.department;

/**
 * Cast stromu oddeleni kolem kontextu.
 */
public enum ContextHierarchySelection {

    /**
     * Oddeleni a jeho pododdeleni.
     */
    SUBTREE,

    /**
     * Oddeleni, jeho nadrazena oddeleni a jeho pododdeleni.
     */
    FAMILY
}
