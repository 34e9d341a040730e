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

    /**
     * Throws when this version is below the required one.
     */
    default void assertAtLeast(BusinessVersion required) {
        if (!isAtLeast(required)) {
            throw new IllegalStateException("Version %s is below the required version %s".formatted(getValue(), required.getValue()));
        }
    }
}
