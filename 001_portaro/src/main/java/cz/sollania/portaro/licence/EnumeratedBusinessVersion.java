package cz.sollania.portaro.licence;

import java.lang.module.ModuleDescriptor;

/**
 * The product versions, from the oldest; a later constant is a higher version.
 */
public enum EnumeratedBusinessVersion implements BusinessVersion {
    V1_3,
    V2_0,
    V2_1,
    V2_3;

    /**
     * The newest listed version not above the given full version, e.g. "2.2.5" gives V2_1; a
     * version below all listed ones gives the oldest.
     */
    public static EnumeratedBusinessVersion fromFullVersionString(String fullVersion) {
        ModuleDescriptor.Version version = ModuleDescriptor.Version.parse(fullVersion);
        EnumeratedBusinessVersion result = values()[0];
        for (EnumeratedBusinessVersion v : values()) {
            if (ModuleDescriptor.Version.parse(v.getValue()).compareTo(version) <= 0) {
                result = v;
            }
        }
        return result;
    }

    @Override
    public boolean isAtLeast(BusinessVersion other) {
        return compareTo((EnumeratedBusinessVersion) other) >= 0;
    }

    @Override
    public String getValue() {
        return name().substring(1).replace('_', '.');
    }
}
