/*
 * Scan result of unknown kind, still carrying its non-blank text.
 */
package cz.sollania.portaro.commons.scan;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record UnknownIdentifier(@NotBlank @NonNull String value) implements Scannable {
}
