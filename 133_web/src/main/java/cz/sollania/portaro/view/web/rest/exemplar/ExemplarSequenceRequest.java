/*
 * Pairs an exemplar request with the value being edited, excluded from used values.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import jakarta.validation.constraints.NotNull;

import lombok.With;

@With
public record ExemplarSequenceRequest(@NotNull ExemplarRequest exemplarRequest, String currentValue) {
}
