/*
 * Holds public string constants naming foreign system synchronizers, each value being a short
 * lowercase key.
 */
package cz.sollania.portaro.ext.synchronizer;

/**
 * Synchronization keys of foreign system synchronizers
 */
public class ForeignSystemsKeys {
    
    public static String BAKALARI_SYNCHRONIZATION_MAP_KEY = "bakalari";
    
    public static String EDUPAGE_SYNCHRONIZATION_MAP_KEY = "edupage";
    
    public static String EDOOKIT_SYNCHRONIZATION_MAP_KEY = "edookit";
    
    public static String UNOB_SYNCHRONIZATION_MAP_KEY = "unob";
    
    public static String UNIS_SYNCHRONIZATION_MAP_KEY = "unis";
    
    public static String SOL_SYNCHRONIZATION_MAP_KEY = "sol";
    
    public static String LDAP_SYNCHRONIZATION_MAP_KEY = "ldap";

    public static String SUTIN_SYNCHRONIZATION_MAP_KEY = "sutin";

    /**
     * The two ziskej keys differ only in their suffix and name separate synchronizers.
     */
    public static String ZISKEJ_SEEKING_SYNCHRONIZATION_MAP_KEY = "ziskej-seeking";

    public static String ZISKEJ_PROVISION_SYNCHRONIZATION_MAP_KEY = "ziskej-provision";

}
