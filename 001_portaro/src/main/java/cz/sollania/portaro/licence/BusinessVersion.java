package cz.sollania.portaro.licence;

/**
 * A version of the product as the licence grants it.
 */
public interface BusinessVersion {

    boolean isAtLeast(BusinessVersion other);
}
