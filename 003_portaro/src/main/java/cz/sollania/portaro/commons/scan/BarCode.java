/*
 * Barcode scan result; value is non-null and, under validation, non-blank.
 */
package cz.sollania.portaro.commons.scan;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record BarCode(@NotBlank @NonNull String value) implements Scannable {

}
