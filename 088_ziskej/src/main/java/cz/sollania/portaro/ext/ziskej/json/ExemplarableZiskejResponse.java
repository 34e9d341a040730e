package cz.sollania.portaro.ext.ziskej.json;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

/**
 * Resource that has RFID and bar-code, e.g. {@link DkSubticketZiskejResponse}.
 */
public interface ExemplarableZiskejResponse
{
    /** RFID */
    @NullableNotBlank String rfid();

    /** bar-code */
    @NullableNotBlank String barcode();
}
