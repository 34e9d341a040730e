package cz.sollania.portaro.licence;

/**
 * The product versions, from the oldest; a later constant is a higher version.
 */
public enum EnumeratedBusinessVersion implements BusinessVersion {
    V2_0;

    @Override
    public boolean isAtLeast(BusinessVersion other) {
        return compareTo((EnumeratedBusinessVersion) other) >= 0;
    }

    @Override
    public String getValue() {
        return name().substring(1).replace('_', '.');
    }
}
