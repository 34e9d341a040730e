package cz.sollania.portaro.licence;

/**
 * A version of the product as the licence grants it.
 */
public interface BusinessVersion {

    boolean isAtLeast(BusinessVersion other);

    /**
     * Version as shown to people, e.g. "2.0".
     */
    String getValue();
}
