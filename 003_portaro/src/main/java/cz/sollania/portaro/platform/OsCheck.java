/*
 * Classifies the operating system by substrings of os.name. Lower-casing with the root locale
 * keeps the result independent of the default locale.
 */
package cz.sollania.portaro.platform;

import java.util.Locale;

/**
 * Zjištění operačního systému podle systémové vlastnosti os.name.
 */
public class OsCheck {

    public enum OSType {
        WINDOWS, MACOS, LINUX, OTHER
    }

    public static OSType getOperatingSystemType() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        // Checks run in this order, and the first hit wins.
        if (os.contains("win")) {
            return OSType.WINDOWS;
        }
        if (os.contains("mac") || os.contains("darwin")) {
            return OSType.MACOS;
        }
        // A missing property becomes "" and falls through to OTHER.
        if (os.contains("nux") || os.contains("nix")) {
            return OSType.LINUX;
        }
        return OSType.OTHER;
    }
}
