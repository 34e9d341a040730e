/*
 * Holds the string values for the two agreement types, button and file signing.
 */
package cz.sollania.portaro.pops;

public class PopsConstants {

    public static final String AGREEMENT_TYPE_BUTTON = "button";
    public static final String AGREEMENT_TYPE_FILE = "file-signing";

}
