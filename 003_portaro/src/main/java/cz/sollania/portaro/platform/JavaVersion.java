/*
 * Maps the running Java specification version onto the highest known release not above it, so
 * features can be gated with atLeast.
 */
package cz.sollania.portaro.platform;

import lombok.NonNull;

/**
 * Verze specifikace Javy, na které program běží.
 */
public enum JavaVersion {

    JAVA_17(17),
    JAVA_21(21),
    JAVA_25(25);

    private final int feature;

    JavaVersion(int feature) {
        this.feature = feature;
    }

    /**
     * Verze ze systémové vlastnosti java.specification.version; novější neznámá verze dává nejvyšší známou.
     */
    public static @NonNull JavaVersion get(@NonNull String specificationVersion) {
        // Strips a leading "1." and anything after the first dot: "1.8" gives 8, "21" gives 21,
        // "17.0" gives 17. Non-numeric input throws NumberFormatException.
        int requested = Integer.parseInt(specificationVersion.replaceFirst("^1\\.", "").split("\\.")[0]);
        JavaVersion result = null;
        for (JavaVersion version : values()) {
            // Constants are declared in ascending order, so the last match is the highest known
            // version not above the request, e.g. 23 gives JAVA_21.
            if (version.feature <= requested) {
                result = version;
            }
        }
        // Reached below 17, e.g. 8, where no constant matches.
        if (result == null) {
            throw new IllegalArgumentException("Unsupported java version " + specificationVersion);
        }
        return result;
    }

    public boolean atLeast(@NonNull JavaVersion requiredVersion) {
        return feature >= requiredVersion.feature;
    }
}
