/*
 * Closed set of scan results: barcode, RFID tag or unrecognised identifier.
 */
package cz.sollania.portaro.commons.scan;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public sealed interface Scannable permits BarCode, Rfid, UnknownIdentifier {

    @NotBlank @NonNull String value();

}
