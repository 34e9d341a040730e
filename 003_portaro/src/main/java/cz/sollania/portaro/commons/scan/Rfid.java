/*
 * RFID tag scan result holding the tag's non-blank text value.
 */
package cz.sollania.portaro.commons.scan;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record Rfid(@NotBlank @NonNull String value) implements Scannable {

}
