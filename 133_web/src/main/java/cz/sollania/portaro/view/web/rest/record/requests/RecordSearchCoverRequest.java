/*
 * Request that carries only the required target record for a cover search; the API schema
 * documents that record as a UUID.
 */
package cz.sollania.portaro.view.web.rest.record.requests;

import cz.sollania.portaro.record.Record;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.UUID;

public record RecordSearchCoverRequest(
		@Schema(implementation = UUID.class, description = "Target record UUID", example = "bbc957aa-8a27-4b05-91f6-ce20634b458b") @NotNull Record record
) {
}
