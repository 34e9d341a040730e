/*
 * Wraps the scannable identifiers of one exemplar; validation requires the set to be non-null and
 * non-empty.
 */
package cz.sollania.portaro.ext.ziskej.model;

import cz.sollania.portaro.commons.scan.Scannable;

import jakarta.validation.constraints.NotEmpty;

import java.util.Set;

import lombok.NonNull;

public record ZiskejExemplar(@NotEmpty @NonNull Set<Scannable> scannableIdentifiers) {
}
