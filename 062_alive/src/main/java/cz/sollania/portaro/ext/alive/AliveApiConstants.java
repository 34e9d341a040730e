/*
 * Holds the path of the ISIC validation endpoint as a constant.
 */
package cz.sollania.portaro.ext.alive;

public final class AliveApiConstants {
    public static final String VALID_ISIC = "/api/alive/validation/isic";
}
