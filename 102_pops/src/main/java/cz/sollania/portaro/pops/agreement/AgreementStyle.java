/*
 * Ways an agreement is confirmed. CONVERSION_TABLE maps the stored type strings "button" and
 * "file-signing" to their constants.
 */
package cz.sollania.portaro.pops.agreement;

import java.util.HashMap;
import java.util.Map;

public enum AgreementStyle {

    BUTTON, FILE_SIGNING;

    public static final Map<String, AgreementStyle> CONVERSION_TABLE;
    static {
        CONVERSION_TABLE = new HashMap<>();
        CONVERSION_TABLE.put("button", BUTTON);
        CONVERSION_TABLE.put("file-signing", FILE_SIGNING);
    }
}
