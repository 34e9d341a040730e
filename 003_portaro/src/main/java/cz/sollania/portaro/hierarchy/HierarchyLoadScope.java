package cz.sollania.portaro.hierarchy;

public enum HierarchyLoadScope {

    /**
     * only target account
     */
    NODE,
    /**
     * target account and children (all sub-accounts)
     */
    SUBTREE,
    /**
     * target account and family
     */
    FAMILY,
    /**
     * Has no description of its own, unlike the other scopes.
     */
    ALL,
    /**
     * target account and ancestors
     */
    PARENTS_CHAIN,
    /**
     * ancestors without target account
     */
    ANCESTORS_ONLY;

}
