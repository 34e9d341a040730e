/*
 * Pairs a record with a cataloguing phase, both marked @NotNull for bean validation.
 */
package cz.sollania.portaro.record;

import jakarta.validation.constraints.NotNull;

public record RecordCatalogizationPhaseRequest(
		@NotNull Record record,
		@NotNull RecordCatalogizationPhase phase
) {
}
