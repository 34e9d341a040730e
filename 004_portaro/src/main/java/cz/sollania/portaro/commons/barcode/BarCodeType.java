/*
 * Lists the supported barcode types and maps text keys to them; only the custom key is lowercase,
 * unlike its constant name.
 */
package cz.sollania.portaro.commons.barcode;

import java.util.Map;

public enum BarCodeType {
    EAN_13,
    EAN_8,
    CODE_39,
    ITF_18,
    CUSTOM;

    public static final Map<String, BarCodeType> CONVERSION_TABLE = Map.of(
            "EAN_13", EAN_13,
            "EAN_8", EAN_8,
            "CODE_39", CODE_39,
            "ITF_18", ITF_18,
            "custom", CUSTOM
    );

}
